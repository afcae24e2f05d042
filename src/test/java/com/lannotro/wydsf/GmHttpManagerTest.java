package com.lannotro.wydsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Message;

import com.gm.wzsgdcz.sdk.model.User;
import com.lannotro.wydsf.sdk.base.Config;
import com.lannotro.wydsf.sdk.listenner.HttpRequestCallback;
import com.lannotro.wydsf.sdk.manager.FileUserInfoManager;
import com.lannotro.wydsf.sdk.manager.GmHttpManager;
import com.lannotro.wydsf.sdk.model.FaceUser;
import com.lannotro.wydsf.sdk.model.Game;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class GmHttpManagerTest extends AppTestBase {

    /**
     * Records the last answer; the fields are volatile because answers are written on worker
     * threads and read by the polling loop on the test thread.
     */
    static class Cb extends HttpRequestCallback {
        volatile String ok, fail;

        @Override
        public void onSuccess(String r) {
            ok = r;
        }

        @Override
        public void onFail(String m) {
            fail = m;
        }
    }

    private Activity a;

    @Before
    public void open() {
        a = start();
    }

    /**
     * Waits, within the ten-second limit of AppTestBase.await, until either field is set; on
     * timeout the test fails rather than getting an unanswered callback back.
     */
    private Cb done(final Cb c) throws Exception {
        await("answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return c.ok != null || c.fail != null;
            }
        });
        return c;
    }

    /**
     * Returns the success text of an answered call; a failure answer fails the test even if a
     * success was also recorded.
     */
    private String ok(Cb c) throws Exception {
        assertNull(done(c).fail);
        return c.ok;
    }

    /**
     * Visitor login from this activity; the parsed answer holds the uid, token and new_user fields
     * that the tests read.
     */
    private JSONObject login() throws Exception {
        Cb c = new Cb();
        GmHttpManager.doFastLogin(a, c);
        return new JSONObject(ok(c));
    }

    private Cb order() {
        Cb c = new Cb();
        // 12345 and 7 reach the server as roleid and serverid, and "gem" as item_name, as
        // orderIsCreatedOrRefused checks.
        GmHttpManager.doCreatOrder(a, "google", "https://n.example", "gem", "100", "dev", 12345L, 7, c);
        return c;
    }

    private static void user(String token) {
        User u = new User();
        u.setToken(token);
        Config.getInstance().setmUser(u);
    }

    /**
     * Replaces the server with one for another game id or payment list on a new free port and
     * repoints gm.server; assigning the field lets tearDownApp stop the new one.
     */
    private void swap(String game, String payments) throws Exception {
        server.stop();
        server = new GameServer(game, payments, null);
        System.setProperty("gm.server", "http://127.0.0.1:" + server.start(0));
    }

    /**
     * Polls until some request of that action has key equal to value, then returns the first
     * match; matches pile up across polls, so only index 0 is used, and a request without the key
     * never matches.
     */
    private Map<String, String> sent(final String action, final String key, final String value) throws Exception {
        final List<Map<String, String>> f = new ArrayList<>();
        await(action, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Map<String, String> m : server.received(action)) {
                    if (value.equals(m.get(key))) {
                        f.add(m);
                    }
                }
                return !f.isEmpty();
            }
        });
        return f.get(0);
    }

    @Test
    public void startActivatesTheDevice() throws Exception {
        // The activity opened in open() sends system.active on its own; 1677 is the game id the
        // base server was built with.
        awaitRequests("system.active", 1);
        Map<String, String> m = server.received("system.active").get(0);
        assertEquals(Config.getDeviceNo(), m.get("device_no"));
        assertEquals("1677", m.get("game_id"));
    }

    /**
     * Waits until Config holds exactly these payment codes in this order.
     */
    private void payments(final String... p) throws Exception {
        await("payments", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Arrays.asList(p).equals(Config.getInstance().getmPayment());
            }
        });
    }

    @Test
    public void settingsReplaceThePaymentList() throws Exception {
        // The first list comes from the settings fetched at start; after the swap, a new fetch
        // must replace it with the single code, not add to it.
        payments("google", "onestore", "mycard");
        swap("1677", "google");
        GmHttpManager.doGetSysSetting();
        payments("google");
    }

    @Test
    public void visitorLoginKeepsOneAccountPerDevice() throws Exception {
        JSONObject j = login();
        String uid = j.getString("uid");
        assertTrue(j.getBoolean("new_user"));
        assertEquals(Config.getDeviceNo(), server.received("user.fastlogin").get(0).get("device_no"));
        assertEquals(uid, Config.getInstance().getmUser().getUid());
        User u = FileUserInfoManager.getInstance().getLastUser();
        assertEquals(uid + j.getString("token"), u.getUid() + u.getToken());
        assertEquals(uid, login().getString("uid"));
        // Wiping the gm_sdk preferences is enough for the next visitor login to get a new uid,
        // while a repeat login before that returns the same uid.
        a.getSharedPreferences("gm_sdk", 0).edit().clear().commit();
        assertNotEquals(uid, login().getString("uid"));
    }

    @Test
    public void tokenLoginLogsTheIssuedUserIn() throws Exception {
        JSONObject j = login();
        // Clearing the user shows that the token login itself sets both the current user and the
        // saved last user to the newly issued token.
        Config.getInstance().setmUser(null);
        Cb c = new Cb();
        GmHttpManager.doTokenLogin(j.getString("token"), c);
        JSONObject t = new JSONObject(ok(c));
        assertEquals(j.getString("uid"), t.getString("uid"));
        assertEquals(t.getString("token"), Config.getInstance().getmUser().getToken());
        assertEquals(t.getString("token"), FileUserInfoManager.getInstance().getLastUser().getToken());
    }

    @Test
    public void refusedLoginsFailAndTellTheGame() throws Exception {
        Cb c = new Cb();
        // An unknown token and a fast login for game 1678 both fail with an empty message, and
        // each sends one message 112 with ACTION_LOGIN_FAILED to the game, so exactly two are
        // expected.
        GmHttpManager.doTokenLogin("nope", c);
        assertEquals("", done(c).fail);
        swap("1678", "google");
        Cb f = new Cb();
        GmHttpManager.doFastLogin(a, f);
        assertEquals("", done(f).fail);
        await("112 twice", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gameMessages.size() == 2;
            }
        });
        for (Message m : gameMessages) {
            assertEquals("112 ACTION_LOGIN_FAILED", m.what + " " + m.obj);
        }
    }

    @Test
    public void providerLoginsLinkOneUidEach() throws Exception {
        FaceUser fu = new FaceUser();
        fu.setUid("fb1");
        fu.setAppid("app");
        Config.getInstance().setmFaceUser(fu);
        String[] uids = new String[3];
        List<String> tokens = new ArrayList<>();
        // Six logins cycle through the three providers by i % 3, so i = 0..2 create three new
        // accounts and i = 3..5 log the same provider uid in again with a new token; for example,
        // i = 4 is the second doGoogleLogin call and must return uids[1].
        for (int i = 0; i < 6; i++) {
            fu.setToken("t" + i);
            Cb c = new Cb() {
                @Override
                public void onSuccess(String r) {
                    // as LoginFragment does before the login type is asked
                    user(r.replaceAll(".*\"token\":\"(\\w+)\".*", "$1"));
                    // user() runs before super.onSuccess, so the current user already holds the
                    // new token when ok() returns; the regex needs a word-character token in a
                    // single-line answer, and without a match the whole answer would become the
                    // token.
                    super.onSuccess(r);
                }
            };
            if (i % 3 == 0) {
                GmHttpManager.doFacebookLogin("facebook", c);
            } else if (i % 3 == 1) {
                GmHttpManager.doGoogleLogin("g1", "cid", "t" + i, "google", c);
            } else {
                GmHttpManager.doLINELogin("t" + i, "l1", "Lin", "line", c);
            }
            JSONObject j = new JSONObject(ok(c));
            assertEquals(i < 3, j.getBoolean("new_user"));
            if (i < 3) {
                uids[i] = j.getString("uid");
                tokens.add(j.getString("token"));
            } else {
                assertEquals(uids[i - 3], j.getString("uid"));
            }
        }
        // Three distinct uids show that each provider gets its own account.
        assertEquals(3, new HashSet<>(Arrays.asList(uids)).size());
        for (String t : tokens) {
            // Each of the three new tokens must appear in some user.get_login_type request.
            sent("user.get_login_type", "token", t);
        }
    }

    @Test
    public void orderIsCreatedOrRefused() throws Exception {
        login();
        JSONObject o = new JSONObject(ok(order()));
        // The created order's id comes back again as developerPayload in channel_order_info, which
        // onlyTheExactSuccessTextConfirmsPayment later posts back.
        assertEquals(o.getString("order_id"), o.getJSONObject("channel_order_info").getString("developerPayload"));
        Map<String, String> m = server.received("order.create").get(0);
        assertEquals("12345 7 gem", m.get("roleid") + " " + m.get("serverid") + " " + m.get("item_name"));
        user("bad");
        // With the refused token, the order fails with the server's re-login message; with the
        // server stopped, it fails with the SDK's own fixed text.
        assertEquals("please log in again", done(order()).fail);
        server.stop();
        assertEquals("注文に失敗しました", done(order()).fail);
    }

    @Test
    public void gameInfoGoesToConfig() throws Exception {
        login();
        // Clearing the game first makes the await below prove that doGetGameURL stores the
        // server's game info in Config, whatever the callback gets.
        Config.getInstance().setmGame(null);
        server.setGameInfo("G", "p", "d", "i");
        GmHttpManager.doGetGameURL(new Cb());
        await("game", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Config.getInstance().getmGame() != null;
            }
        });
        Game g = Config.getInstance().getmGame();
        assertEquals("G p d i", g.getGame_name() + " " + g.getPlay_link() + " " + g.getDown_url() + " " + g.getGame_icon());
    }

    @Test
    public void onlyTheExactSuccessTextConfirmsPayment() throws Exception {
        login();
        JSONObject o = new JSONObject(ok(order())).getJSONObject("channel_order_info");
        String data = new JSONObject().put("developerPayload", o.getString("developerPayload")).toString();
        Cb c = new Cb();
        // The first notify for the order's payload gets exactly "success"; the repeated one gets a
        // server JSON body reporting failure, which reaches onFail unchanged.
        GmHttpManager.doPostPaySucc(o.getString("notify_url"), 0, data, "sig", c);
        assertEquals("success", ok(c));
        Cb f = new Cb();
        GmHttpManager.doPostPaySucc(o.getString("notify_url"), 0, data, "sig", f);
        assertEquals("{\"status\":false,\"message\":\"order already notified\"}", done(f).fail);
    }

    @Test
    public void rolePageAndPayExceptionAreRecorded() throws Exception {
        GmHttpManager.doUpadateRole("1", "10", "Hero", "s1", "r1");
        GmHttpManager.logClickEvent("open", "pageX");
        GmHttpManager.logPayExceptionEvent("{\"e\":1}");
        Map<String, String> r = sent("system.update_role", "role_name", "Hero");
        // Before login the token is sent empty, which is why the expected text ends in a space;
        // role_name serves only to find the request.
        assertEquals("1 10 s1 r1 ", r.get("status") + " " + r.get("game_level") + " " + r.get("server_id") + " " + r.get("role_id") + " " + r.get("token"));
        Map<String, String> p = sent("system.user_log_page", "page_name", "pageX");
        assertEquals("open ", p.get("type") + " " + p.get("token"));
        Map<String, String> e = sent("order.exception", "data", "{\"e\":1}");
        // With no one logged in, the exception event carries payment code google and an empty
        // token and user id.
        assertEquals("google  ", e.get("payment_code") + " " + e.get("token") + " " + e.get("user_id"));
        String token = login().getString("token");
        GmHttpManager.doUpadateRole("2", "11", "Hero2", "s1", "r1");
        // After login, the same role call carries the issued token.
        assertEquals(token, sent("system.update_role", "role_name", "Hero2").get("token"));
    }

    @Test
    public void shareSucceedsOnlyOnATrueStatus() throws Exception {
        user("bad");
        Cb n = new Cb();
        GmHttpManager.getShareInfo("s1", "Nm", n);
        // A share request with the refused token fails with an empty message; after login, the
        // answer echoes the share id.
        assertEquals("", done(n).fail);
        login();
        Cb c = new Cb();
        GmHttpManager.getShareInfo("s2", "Nm", c);
        assertEquals("s2", new JSONObject(ok(c)).getString("share_id"));
    }

    @Test
    public void noServerGivesTheFailureText() throws Exception {
        server.stop();
        Cb p = new Cb();
        GmHttpManager.doPostPaySucc("https://sdk.game-portal.example/pay/notify/google", 0, "{}", "s", p);
        Cb l = new Cb();
        GmHttpManager.doFastLogin(a, l);
        // With nothing listening, the payment notify fails with the fixed network-failure text,
        // while fast login fails with an empty message and, unlike a refusal, sends nothing to the
        // game.
        assertEquals("网络请求数据失败", done(p).fail);
        assertEquals("", done(l).fail);
        assertTrue(gameMessages.isEmpty());
    }
}
