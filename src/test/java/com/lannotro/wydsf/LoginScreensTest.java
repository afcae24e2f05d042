package com.lannotro.wydsf;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.gm.wzsgdcz.sdk.model.User;
import com.lannotro.wydsf.sdk.manager.FileUserInfoManager;
import com.lannotro.wydsf.sdk.ui.BaseActivity;

import gameserver.GameServer;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginScreensTest extends AppTestBase {

    @Test
    public void visitorLoginThenSavedAccountLogsInByTokenAfterThreeSeconds() throws Exception {
        BaseActivity a = start();
        // Tapping the visitor entry shows the start button and records a click log; the login
        // itself only happens on the second tap.
        click(a, R.id.tv_login_by_fast);
        assertTrue(a.findViewById(R.id.tv_fast_login_start).isShown());
        awaitLog("click", "NORMAL_LOGIN_VISITOR_LOGIN_BUTTON", 1);
        click(a, R.id.tv_fast_login_start);
        Intent i = main(a);
        String uid = i.getStringExtra(BaseActivity.EXTRA_UID);
        assertEquals("100001", uid);
        assertEquals(uid, text(Robolectric.buildActivity(MainActivity.class, i).setup().get(), R.id.tv_main_uid));
        String token = FileUserInfoManager.getInstance().getLastUser().getToken();
        // A second start finds the saved account and shows its uid; after three seconds of
        // main-looper time it logs in by token with the saved token and opens MainActivity again.
        BaseActivity b = start();
        assertEquals(uid, text(b, R.id.tv_special_login_by_already_count));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(uid, main(b).getStringExtra(BaseActivity.EXTRA_UID));
        assertEquals(token, server.received("user.login_by_token").get(0).get("token"));
    }

    /**
     * A refused saved token leads to the full login screen, and back from there finishes the
     * activity.
     */
    @Test
    public void refusedSavedTokenLeadsToLoginWithNoWayBack() throws Exception {
        final BaseActivity a = startSaved();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        await("login screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.tv_login_by_facebook) != null
                        && a.findViewById(R.id.tv_login_by_facebook).isShown();
            }
        });
        assertEquals("bad", server.received("user.login_by_token").get(0).get("token"));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backStaysAndChangeAccountLeadsToLoginWithoutTokenLogin() throws Exception {
        BaseActivity a = startSaved();
        // Back on the saved-account screen is ignored: the activity stays open and the saved uid
        // stays visible.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertTrue(a.findViewById(R.id.tv_special_login_by_already_count).isShown());
        click(a, R.id.tv_special_login_change_account);
        // Changing account before the three seconds pass shows the login screen, and no token
        // login is sent even after that time, as the last assert checks.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(a.findViewById(R.id.tv_login_by_facebook).isShown());
        // Counts every NORMAL_LOGIN_WHOLE record made since the server started, so two are needed
        // here.
        awaitLog("whole", "NORMAL_LOGIN_WHOLE", 2);
        click(a, R.id.tv_login_by_google);
        awaitLog("click", "NORMAL_LOGIN_GOOGLE_LOGIN_BUTTON", 1);
        assertTrue(server.received("user.login_by_token").isEmpty());
    }

    @Test
    public void facebookCancelRefusalThenLogin() throws Exception {
        BaseActivity a = start();
        awaitLog("whole", "NORMAL_LOGIN_WHOLE", 1);
        Intent r = provider(a, R.id.tv_login_by_facebook, "com.facebook.login.LOGIN");
        awaitLog("click", "NORMAL_LOGIN_FACEBOOK_LOGIN_BUTTON", 1);
        // A cancel keeps the activity open with the loading view hidden.
        shadowOf(a).receiveResult(r, Activity.RESULT_CANCELED, null);
        stays(a);
        Intent ok = new Intent().putExtra("access_token", "fbt").putExtra("user_id", "fb1")
                .putExtra("application_id", "app");
        // With the server down, the OK result starts a login that shows the loading view and hides
        // it again on failure.
        server.stop();
        shadowOf(a).receiveResult(provider(a, R.id.tv_login_by_facebook, "com.facebook.login.LOGIN"), Activity.RESULT_OK, ok);
        refused(a);
        // Restarts on the same port, so gm.server still points at it.
        server.start(port);
        shadowOf(a).receiveResult(provider(a, R.id.tv_login_by_facebook, "com.facebook.login.LOGIN"), Activity.RESULT_OK, ok);
        String uid = main(a).getStringExtra(BaseActivity.EXTRA_UID);
        // The result extras reach user.connect as open_data id and access_token, and the account
        // saved last is the one MainActivity got.
        JSONObject d = connect("facebook");
        assertEquals("fb1", d.getString("id"));
        assertEquals("fbt", d.getString("access_token"));
        assertEquals(uid, FileUserInfoManager.getInstance().getLastUser().getUid());
    }

    @Test
    public void googleFailureThenLogin() throws Exception {
        BaseActivity a = start();
        Intent r = provider(a, R.id.tv_login_by_google, "com.google.android.gms.auth.GOOGLE_SIGN_IN");
        shadowOf(a).receiveResult(r, Activity.RESULT_CANCELED, new Intent());
        stays(a);
        // OK with id and id_token logs in, and they are sent as userID and idToken.
        shadowOf(a).receiveResult(r, Activity.RESULT_OK, new Intent().putExtra("id", "g1").putExtra("id_token", "gt"));
        assertEquals(main(a).getStringExtra(BaseActivity.EXTRA_UID), user().getUid());
        JSONObject d = connect("google");
        assertEquals("g1", d.getString("userID"));
        assertEquals("gt", d.getString("idToken"));
    }

    @Test
    public void lineCancelErrorThenLogin() throws Exception {
        BaseActivity a = start();
        Intent r = provider(a, R.id.tv_login_by_line, "com.linecorp.linesdk.auth.LOGIN");
        awaitLog("click", "NORMAL_LOGIN_FINE_LOGIN_BUTTON", 1);
        // For this provider the response_code extra decides: CANCEL and SERVER_ERROR both keep the
        // activity open, the second even with RESULT_OK, and only SUCCESS logs in.
        shadowOf(a).receiveResult(r, Activity.RESULT_CANCELED, line("CANCEL"));
        stays(a);
        shadowOf(a).receiveResult(r, Activity.RESULT_OK, line("SERVER_ERROR").putExtra("error_message", "down"));
        stays(a);
        shadowOf(a).receiveResult(r, Activity.RESULT_OK, line("SUCCESS").putExtra("access_token", "lt")
                .putExtra("user_id", "l1").putExtra("display_name", "Lin"));
        assertEquals(main(a).getStringExtra(BaseActivity.EXTRA_UID), user().getUid());
        JSONObject d = connect("line");
        assertEquals("lt", d.getString("accessToken"));
        assertEquals("l1", d.getString("userID"));
        assertEquals("Lin", d.getString("displayName"));
    }

    @Test
    public void visitorRefusedHidesLoading() throws Exception {
        BaseActivity a = start();
        click(a, R.id.tv_login_by_fast);
        server.stop();
        server = new GameServer("9999", "google", null);
        System.setProperty("gm.server", "http://127.0.0.1:" + server.start(0));
        // Uses performClick without the idle in click(), so nothing queued on the main looper runs
        // before refused() checks that the loading view is visible.
        a.findViewById(R.id.tv_fast_login_start).performClick();
        refused(a);
        // Exactly one attempt reaches the server after the refusal.
        assertEquals(1, server.received("user.fastlogin").size());
    }

    @Test
    public void customerServiceOpensSupportWithFacebookFlag() throws Exception {
        BaseActivity a = start();
        click(a, R.id.gm_show_email);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("support.example", i.getData().getHost());
        // fb is 0 while no com.facebook.katana package is installed and 1 after one is, so the
        // flag is read on each click.
        assertEquals("0", i.getData().getQueryParameter("fb"));
        awaitLog("click", "NORMAL_LOGIN_CS_BUTTON", 1);
        PackageInfo p = new PackageInfo();
        p.packageName = "com.facebook.katana";
        shadowOf(a.getPackageManager()).installPackage(p);
        click(a, R.id.gm_show_email);
        assertEquals("1", shadowOf(a).getNextStartedActivity().getData().getQueryParameter("fb"));
    }

    private BaseActivity startSaved() {
        start();
        User u = new User();
        u.setUid("7");
        u.setToken("bad");
        FileUserInfoManager.getInstance().saveUser(u);
        BaseActivity a = start();
        assertEquals("7", text(a, R.id.tv_special_login_by_already_count));
        return a;
    }

    private static User user() {
        return com.lannotro.wydsf.sdk.base.Config.getInstance().getmUser();
    }

    /**
     * Runs only work already queued on the main looper; answers from worker threads still need
     * await.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a provider button and returns the intent it started for result after checking its
     * action, so receiveResult can answer that request.
     */
    private static Intent provider(Activity a, int button, String action) {
        click(a, button);
        Intent r = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(action, r.getAction());
        return r;
    }

    private static Intent line(String code) {
        return new Intent().putExtra("response_code", code);
    }

    /**
     * The state after a cancelled or failed provider result: no loading view, and the activity
     * still open.
     */
    private static void stays(Activity a) {
        assertEquals(View.GONE, a.findViewById(R.id.gm_loading).getVisibility());
        assertFalse(a.isFinishing());
    }

    /**
     * The loading view must be visible at once and disappear within the await limit, without the
     * activity finishing.
     */
    private static void refused(final Activity a) throws Exception {
        assertEquals(View.VISIBLE, a.findViewById(R.id.gm_loading).getVisibility());
        await("loading hidden", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.gm_loading).getVisibility() == View.GONE;
            }
        });
        assertFalse(a.isFinishing());
    }

    /**
     * Waits for the activity to finish, then requires the next started activity to be MainActivity
     * and returns its intent for the uid extra.
     */
    private static Intent main(final Activity a) throws Exception {
        await("login finished", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Reads only the first user.connect request, which is enough because each test using this
     * makes one successful provider login.
     */
    private JSONObject connect(String code) throws Exception {
        Map<String, String> f = server.received("user.connect").get(0);
        assertEquals(code, f.get("open_code"));
        return new JSONObject(f.get("open_data"));
    }

    /**
     * Counts page-log records with this type and page name and waits for at least n, so records
     * from earlier in the test count too.
     */
    private void awaitLog(final String type, final String page, final int n) throws Exception {
        await(page, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int c = 0;
                for (Map<String, String> f : server.received("system.user_log_page")) {
                    c += type.equals(f.get("type")) && page.equals(f.get("page_name")) ? 1 : 0;
                }
                return c >= n;
            }
        });
    }
}
