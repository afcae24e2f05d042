/*
 * Builds and sends the SDK's requests to one game-portal endpoint, plus a purchase report to a
 * caller-given URL. Each request method fills a string map with an action name and values read
 * from the Config singleton, such as game id, advertising id, promote name, token and device
 * fields, then posts it with HttpInvoker.postAsync. Responses are handled in an anonymous listener
 * that parses JSON, checks the status flag, and then calls the caller's HttpRequestCallback,
 * stores results in Config (user, game info, payment list), or just logs. The login handlers share
 * a follow-up: a non-zero days value leads to retention events in doAppflyerLeft, and a true
 * new_user flag leads to doGetLoginType, whose answer feeds doAppflyerRegist. Methods that read
 * the token from Config.getmUser() rely on a login having stored a user first.
 */
package com.lannotro.wydsf.sdk.manager;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.gm.wzsgdcz.sdk.model.User;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.UCommUtil;
import com.gm88.gmutils.http.HttpInvoker;
import com.lannotro.wydsf.sdk.GMSDK;
import com.lannotro.wydsf.sdk.UserControl;
import com.lannotro.wydsf.sdk.base.Config;
import com.lannotro.wydsf.sdk.base.DeviceInfo;
import com.lannotro.wydsf.sdk.listenner.HttpRequestCallback;
import com.lannotro.wydsf.sdk.model.Game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and no fields besides TAG. Each request's result is handled inside the
 * listener passed to postAsync, not in the calling method's body, so Config is updated only when
 * that listener runs.
 */
public class GmHttpManager {

    private static final String TAG = GmHttpManager.class.getName();

    /**
     * 快速登录
     */
    public static void doFastLogin(Context context, final HttpRequestCallback callback) {
        // Logs in by device identity alone. A true status builds a User from token, uid and
        // nickname, puts it in Config, saves it through FileUserInfoManager, runs the analytics
        // follow-ups and then calls onSuccess with the raw JSON.
        Map<String, String> map = new HashMap<>();
        map.put("action", "user.fastlogin");
        // When Config.getDeviceNo() is empty, the Android ID is sent as device_no instead. For
        // example, an empty device number and an Android ID of a1b2 send device_no=a1b2.
        map.put("device_no", Config.getDeviceNo().equals("") ? Config.getAndroidID() : Config.getDeviceNo());
        map.put("game_id", Config.getInstance().getGameId());
        map.put("phone_model", Build.MODEL);
        map.put("phone_brand", Build.BRAND);
        map.put("gaid", Config.getInstance().getAd());
        map.put("promote", Config.getInstance().getPromoteName());

        UCommUtil.testMapInfo(map);
        // buildUrl is used only to log the request in URL form; the request itself goes out as a
        // POST of the same map.
        SDKLog.d(TAG, "url:" + UCommUtil.buildUrl("https://sdk.game-portal.example/api/index.php", map));

        new HttpInvoker().postAsync("https://sdk.game-portal.example/api/index.php", map, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String result) {
                try {
                    SDKLog.d(TAG, "result：" + result);
                    // The literal failure string is checked before parsing, so it ends in onFail
                    // without the login-failed message. Any other text that is not JSON falls into
                    // the catch below, which does send that message.
                    if (result.equals("网络请求数据失败")) {
                        callback.onFail("");
                        return;
                    }
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("status")) {
                        User user = new User();
                        user.setToken(json.getString("token"));
                        user.setUid(json.getString("uid"));
                        user.setNickname(json.getString("nickname"));
                        // The user is stored in Config before doGetLoginType can run, because that
                        // method reads its token back from Config.getmUser(). Calling it earlier
                        // would make it use whatever user Config held before this reply.
                        Config.getInstance().setmUser(user);
                        //缓存用户
                        FileUserInfoManager.getInstance().saveUser(user);

                        // getInt throws when days is missing. A success reply without it therefore
                        // lands in the catch after the user has already been stored and saved, and
                        // the caller gets onFail. The connect logins use optInt instead, which
                        // reads a missing days as 0.
                        if (json.getInt("days") != 0) {
                            doAppflyerLeft(json.getInt("days"));
                        }
                        // getBoolean likewise throws if new_user is absent, with the same result
                        // as a missing days.
                        if (json.getBoolean("new_user")) {
                            doGetLoginType();
                        }
                        // onSuccess comes last, after the analytics calls. An exception in either
                        // of them skips it and reports failure instead. An exception thrown by the
                        // callback itself is also caught below.
                        callback.onSuccess(result);
                    } else {
                        callback.onFail("");
                        // Message code 112 with ACTION_LOGIN_FAILED goes to UserControl on a false
                        // status and on any exception, but not on the literal failure string.
                        UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
                    }


                } catch (Exception e) {
                    SDKLog.e(TAG, "activite error...", e);
                    callback.onFail("");
                    UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
                }
            }
        });
    }

    /**
     * 游戏激活
     */
    public static void doActiveGame(Context context) {
        // Reports an activation for this device and game. The listener is empty, so nothing about
        // the reply reaches callers or Config.
        Map<String, String> map = new HashMap<>();
        map.put("action", "system.active");
        map.put("game_id", Config.getInstance().getGameId());
        // device_no uses the same fallback to the Android ID as the login requests.
        map.put("device_no", Config.getDeviceNo().equals("") ? Config.getAndroidID() : Config.getDeviceNo());
        map.put("imei", Config.getIMEI(context));
        // ts is the current time in whole seconds; integer division drops the milliseconds, so
        // 12345678 ms becomes 12345.
        map.put("ts", (System.currentTimeMillis() / 1000) + "");
        map.put("gaid", Config.getInstance().getAd());
        // This request sends the promote name under the key promote_id, while the other requests
        // use promote.
        map.put("promote_id", Config.getInstance().getPromoteName());

        UCommUtil.testMapInfo(map);
        SDKLog.d(TAG, "url:" + UCommUtil.buildUrl("https://sdk.game-portal.example/api/index.php", map));

        new HttpInvoker().postAsync("https://sdk.game-portal.example/api/index.php", map, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String result) {
            }
        });
    }

    /**
     * token登录
     */
    public static void doTokenLogin(String token, final HttpRequestCallback callback) {
        // Follows doFastLogin's response handling exactly, but identifies the user by the passed
        // token. On success it replaces both the Config user and the saved user with the fields
        // from the reply.
        Map<String, String> map = new HashMap<>();
        map.put("action", "user.login_by_token");
        map.put("token", token);
        map.put("phone_model", Build.MODEL);
        map.put("phone_brand", Build.BRAND);
        map.put("game_id", Config.getInstance().getGameId());
        map.put("gaid", Config.getInstance().getAd());
        // The device number falls back to the Android ID when empty, as in doFastLogin.
        map.put("device_no", Config.getDeviceNo().equals("") ? Config.getAndroidID() : Config.getDeviceNo());
        map.put("promote", Config.getInstance().getPromoteName());

        UCommUtil.testMapInfo(map);
        SDKLog.d(TAG, "url:" + UCommUtil.buildUrl("https://sdk.game-portal.example/api/index.php", map));

        new HttpInvoker().postAsync("https://sdk.game-portal.example/api/index.php", map, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String result) {
                try {
                    SDKLog.d(TAG, "result：" + result);
                    if (result.equals("网络请求数据失败")) {
                        callback.onFail("");
                        return;
                    }
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("status")) {
                        User user = new User();
                        user.setToken(json.getString("token"));
                        user.setUid(json.getString("uid"));
                        user.setNickname(json.getString("nickname"));
                        Config.getInstance().setmUser(user);
                        //缓存用户
                        FileUserInfoManager.getInstance().saveUser(user);

                        if (json.getInt("days") != 0) {
                            doAppflyerLeft(json.getInt("days"));
                        }
                        if (json.getBoolean("new_user")) {
                            doGetLoginType();
                        }
                        callback.onSuccess(result);
                    } else {
                        callback.onFail("");
                        UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
                    }


                } catch (Exception e) {
                    SDKLog.e(TAG, "activite error...", e);
                    callback.onFail("");
                    UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
                }
            }
        });

    }

    /**
     * 获取系统配置
     */
    public static void doGetSysSetting() {
        // Fetches the game's settings in the device language and keeps only the enabled payment
        // list, stored in Config. No callback exists, so callers see the result only by reading
        // Config after the reply has been handled.
        Map<String, String> map = new HashMap<>();
        map.put("action", "system.get_settings");
        map.put("game_id", Config.getInstance().getGameId());
        // getLang gives language and country joined by a hyphen, for example ja-JP.
        map.put("lang",getLang());


        UCommUtil.testMapInfo(map);
        SDKLog.d(TAG, "url:" + UCommUtil.buildUrl("https://sdk.game-portal.example/api/index.php", map));
        SDKLog.d(TAG, "lang: " + getLang());

        new HttpInvoker().postAsync("https://sdk.game-portal.example/api/index.php", map, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String result) {
                try {
                    // An empty result returns before logging. Any other text that is not JSON is
                    // caught and only logged, so the payment list already in Config stays as it
                    // was.
                    if (result.isEmpty()) return;
                    SDKLog.d(TAG, "doGetSysSetting_result：" + result);
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("status")) {
                        // enable_payment is split on commas with no trimming. "a, b" yields "a"
                        // and " b", "a,b," yields just "a" and "b" because trailing empty parts
                        // are dropped, and an empty string yields a single empty entry.
                        String[] payments = json.getString("enable_payment").split(",");
                        List<String> list = new ArrayList<>();
                        for (int i = 0; i < payments.length; i++) {
                            list.add(payments[i]);
                        }
                        // The new list replaces the Config payment list only on a true status; a
                        // false status keeps the old one.
                        Config.getInstance().setmPayment(list);
                    }

                } catch (Exception e) {
                    SDKLog.e(TAG, "doGetSysSetting error...", e);
                }
            }
        });

    }


    /**
     * Facebook登录
     */
    public static void doFacebookLogin(String openCode, final HttpRequestCallback callback) {
        // Connects an external login through the user.connect action, with openCode as the channel
        // code. open_data is built from the Facebook user held in Config, reading its token, uid
        // and app id from Config.getmFaceUser(), so that user must already be stored there.
        Map<String, String> map = new HashMap<>();
        map.put("action", "user.connect");
        map.put("open_code", openCode);
        JSONObject openJson = new JSONObject();
        try {
            openJson.put("access_token", Config.getInstance().getmFaceUser().getToken());
            openJson.put("id", Config.getInstance().getmFaceUser().getUid());
            openJson.put("app_id", Config.getInstance().getmFaceUser().getAppid());
        } catch (JSONException e) {
            // A JSONException only prints a stack trace. The request still goes out with whichever
            // fields were added before the failure.
            e.printStackTrace();
        }
        map.put("phone_model", Build.MODEL);
        map.put("phone_brand", Build.BRAND);
        map.put("gaid", Config.getInstance().getAd());
        // open_data is the JSON object sent as one string field, holding access_token, id and
        // app_id.
        map.put("open_data", openJson.toString());
        map.put("game_id", Config.getInstance().getGameId());
        map.put("promote", Config.getInstance().getPromoteName());

        UCommUtil.testMapInfo(map);
        SDKLog.d(TAG, "url:" + UCommUtil.buildUrl("https://sdk.game-portal.example/api/index.php", map));
        new HttpInvoker().postAsync("https://sdk.game-portal.example/api/index.php", map, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String result) {
                try {
                    SDKLog.d(TAG, "result：" + result);
                    if (result.equals("网络请求数据失败")) {
                        callback.onFail("");
                        return;
                    }
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("status")) {
                        // onSuccess runs before the days and new_user follow-ups. This path stores
                        // no User in Config and saves nothing, so the caller receives the raw JSON
                        // and must handle it.
                        callback.onSuccess(result);

                        // optInt and optBoolean return 0 and false for missing fields, so a reply
                        // without them only skips the analytics instead of failing.
                        if (json.optInt("days") != 0) {
                            doAppflyerLeft(json.optInt("days"));
                        }
                        if (json.optBoolean("new_user")) {
                            // doGetLoginType reads the token from Config.getmUser(), which this
                            // method does not update.
                            doGetLoginType();
                        }
                    } else {
                        callback.onFail("");
                        UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
                    }


                } catch (Exception e) {
                    // Exceptions from the callback or the analytics calls also end here, giving
                    // onFail plus the login-failed message even after onSuccess has run.
                    SDKLog.e(TAG, "activite error...", e);
                    callback.onFail("");
                    UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
                }
            }
        });


    }

    /**
     * LINE登录
     */
    public static void doLINELogin(final String accessToken, final String userID,final String displayName, final String open_code, final HttpRequestCallback callback) {
        // Uses the same user.connect flow and reply handling as doFacebookLogin. Here open_data
        // comes from the passed access token, user ID and display name rather than from Config.
        Map<String, String> map = new HashMap<>();
        map.put("action", "user.connect");
        map.put("open_code", open_code);
        map.put("gaid", Config.getInstance().getAd());
        JSONObject openJson = new JSONObject();
        try {
            openJson.put("accessToken", accessToken);
            openJson.put("userID", userID);
            openJson.put("displayName", displayName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("phone_model", Build.MODEL);
        map.put("phone_brand", Build.BRAND);
        // open_data holds the keys accessToken, userID and displayName, spelled as the server
        // reads them for this channel.
        map.put("open_data", openJson.toString());
        map.put("game_id", Config.getInstance().getGameId());
        map.put("promote", Config.getInstance().getPromoteName());

        UCommUtil.testMapInfo(map);
        SDKLog.d(TAG, "url:" + UCommUtil.buildUrl("https://sdk.game-portal.example/api/index.php", map));
        new HttpInvoker().postAsync("https://sdk.game-portal.example/api/index.php", map, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String result) {
                try {
                    SDKLog.d(TAG, "result：" + result);
                    if (result.equals("网络请求数据失败")) {
                        callback.onFail("");
                        return;
                    }
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("status")) {
                        callback.onSuccess(result);

                        if (json.optInt("days") != 0) {
                            doAppflyerLeft(json.optInt("days"));
                        }
                        if (json.optBoolean("new_user")) {
                            doGetLoginType();
                        }
                    } else {
                        callback.onFail("");
                        UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
                    }


                } catch (Exception e) {
                    SDKLog.e(TAG, "activite error...", e);
                    callback.onFail("");
                    UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
                }
            }
        });


    }

    /**
     * 谷歌登录
     */
    public static void doGoogleLogin(final String user_id, final String clientId, final String idToken, final String open_code, final HttpRequestCallback callback) {
        // Uses the same user.connect flow and reply handling as doFacebookLogin, with open_data
        // holding the caller's userID, clientID and idToken.
        Map<String, String> map = new HashMap<>();
        map.put("action", "user.connect");
        map.put("open_code", open_code);
        JSONObject openJson = new JSONObject();
        try {
            openJson.put("userID", user_id);
            openJson.put("clientID", clientId);
            openJson.put("idToken", idToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("phone_model", Build.MODEL);
        map.put("phone_brand", Build.BRAND);
        map.put("gaid", Config.getInstance().getAd());
        map.put("open_data", openJson.toString());
        map.put("game_id", Config.getInstance().getGameId());
        map.put("promote", Config.getInstance().getPromoteName());

        UCommUtil.testMapInfo(map);
        SDKLog.d(TAG, "url:" + UCommUtil.buildUrl("https://sdk.game-portal.example/api/index.php", map));

        new HttpInvoker().postAsync("https://sdk.game-portal.example/api/index.php", map, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String result) {
                try {
                    SDKLog.d(TAG, "doGoogleLogin result：" + result);
                    if (result.equals("网络请求数据失败")) {
                        callback.onFail("");
                        return;
                    }
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("status")) {
                        // As in the other connect logins, the caller gets the raw JSON first, and
                        // nothing is stored in Config.
                        callback.onSuccess(result);

                        if (json.optInt("days") != 0) {
                            doAppflyerLeft(json.optInt("days"));
                        }
                        if (json.optBoolean("new_user")) {
                            doGetLoginType();
                        }
                    } else {
                        callback.onFail("");
                        UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
                    }


                } catch (Exception e) {
                    SDKLog.e(TAG, "activite error...", e);
                    callback.onFail("");
                    UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
                }
            }
        });


    }


    /**
     * 创建订单号
     */
    public static void doCreatOrder(final Context context, final String paymentCode, final String notify_url, final String item_name, final String coins, final String developerinfo, final long roleId, final int serverId, final HttpRequestCallback callback) {
        // Asks the server to create an order for the current user and passes the whole JSON reply
        // to onSuccess when status is true. roleId and serverId are sent as decimal strings, so
        // roleId 42 becomes "42".
        Map<String, String> map = new HashMap<>();
        map.put("action", "order.create");
        map.put("payment_code", paymentCode);
        // The token is read from Config.getmUser() with no isLogin() check, unlike doUpadateRole,
        // so an order requires a user to be stored first.
        map.put("token", Config.getInstance().getmUser().getToken());
        map.put("coins", coins);
        map.put("notify_url", notify_url);
        map.put("developerinfo", developerinfo);
        map.put("game_id", Config.getInstance().getGameId());
        map.put("item_name", item_name);
        map.put("gaid", Config.getInstance().getAd());
        map.put("roleid", "" + roleId);
        map.put("serverid", "" + serverId);
        map.put("promote", Config.getInstance().getPromoteName());

        UCommUtil.testMapInfo(map);

        SDKLog.d(TAG, "url:" + UCommUtil.buildUrl("https://sdk.game-portal.example/api/index.php", map));

        new HttpInvoker().postAsync("https://sdk.game-portal.example/api/index.php", map, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String result) {
                try {
                    // An empty response fails like a malformed one.
                    if (result.isEmpty()) {
                        callback.onFail("注文に失敗しました");
                        return;
                    }
                    SDKLog.d(TAG, "result：" + result);
                    JSONObject json = new JSONObject(result);
                    // If errortext is missing on a false status, getString throws, and the catch
                    // sends the fixed order-failed text.
                    if (json.getBoolean("status")) {
                        callback.onSuccess(result);
                    } else {
                        // On a false status the server's errortext is passed on to the caller.
                        // A parse error gives the caller the order-failed text instead.
                        callback.onFail(json.getString("errortext"));
                    }

                } catch (Exception e) {
                    //注文に失敗しました
                    callback.onFail("注文に失敗しました");
                    SDKLog.e(TAG, "activite error...", e);
                }
            }
        });
    }

    /**
     * 获取gameinfo
     */
    public static void doGetGameURL(final HttpRequestCallback callback) {
        // Fetches game.info and stores download URL, icon, name and play link as a Game in Config.
        // The callback is called only for the literal failure string; other outcomes reach the
        // caller only through Config.getmGame().
        Map<String, String> map = new HashMap<>();
        map.put("action", "game.info");
        map.put("id", Config.getInstance().getGameId());
        // The token is read with no isLogin() check, so a stored user is required.
        map.put("token", Config.getInstance().getmUser().getToken());
        map.put("promote", Config.getInstance().getPromoteName());

        UCommUtil.testMapInfo(map);
        SDKLog.d(TAG, "url:" + UCommUtil.buildUrl("https://sdk.game-portal.example/api/index.php", map));

        new HttpInvoker().postAsync("https://sdk.game-portal.example/api/index.php", map, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String result) {
                try {
                    SDKLog.d(TAG, "doGetGameURL result：" + result);
                    if (result.equals("网络请求数据失败")) {
                        callback.onFail("");
                        return;
                    }
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("status")) {
                        Game game = new Game();
                        // getString throws if any of the four fields is missing. No Game is stored
                        // in that case, since setmGame runs only after all four are read.
                        game.setDown_url(json.getString("down_url"));
                        game.setGame_icon(json.getString("game_icon"));
                        game.setGame_name(json.getString("game_name"));
                        game.setPlay_link(json.getString("play_link"));
                        Config.getInstance().setmGame(game);
                    }


                } catch (Exception e) {
                    SDKLog.e(TAG, "activite error...", e);
                }
            }
        });
    }


    /**
     * 谷歌支付成功后，通知服务器
     */
    public static void doPostPaySucc(String url, int response_code, String inapp_purchase_data, String inapp_data_signature, final HttpRequestCallback callback) {
        // Posts a purchase result to the caller's url with only the three upper-case fields.
        // Unlike the portal requests, it adds no action, game_id or token.
        Map<String, String> map = new HashMap<>();
        map.put("RESPONSE_CODE", "" + response_code);
        map.put("INAPP_PURCHASE_DATA", inapp_purchase_data);
        map.put("INAPP_DATA_SIGNATURE", inapp_data_signature);
        UCommUtil.testMapInfo(map);
        SDKLog.d(TAG, "url:" + UCommUtil.buildUrl(url, map));
        new HttpInvoker().postAsync(url, map, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String result) {
                SDKLog.e(TAG,"doPostPaySucc OnResponse "+ result);
                // Success is an exact string match, not a JSON check.
                // {"status":true,"message":"success"} passes, but the same content with a space
                // after a colon or with its keys reordered goes to onFail with the raw result.
                if (result.equals("{\"status\":true,\"message\":\"success\"}")) {
                    callback.onSuccess("success");
                }else{
                    callback.onFail(result);
                }

            }
        });
    }


    /**
     * 上传角色信息
     */
    public static void doUpadateRole(String status, String game_level, String role_name, String server_id, String role_id) {
        // Reports a role's status, level, name, server and id together with device info. The reply
        // is only logged, and no callback exists.
        Map<String, String> map = new HashMap<>();
        map.put("action", "system.update_role");
        map.put("game_id", Config.getInstance().getGameId());
        // isLogin() is checked before getmUser() is read, so an empty token is sent when no user
        // is logged in.
        map.put("token", Config.getInstance().isLogin() ? Config.getInstance().getmUser().getToken() : "");
        map.put("status", status);
        map.put("device_info", Config.getDeviceInfo());
        map.put("game_level", game_level);
        map.put("role_name", role_name);
        map.put("server_id", server_id);
        map.put("gaid", Config.getInstance().getAd());
        map.put("role_id", role_id);
        map.put("promote", Config.getInstance().getPromoteName());

        UCommUtil.testMapInfo(map);
        SDKLog.d(TAG, "url:" + UCommUtil.buildUrl("https://sdk.game-portal.example/api/index.php", map));

        new HttpInvoker().postAsync("https://sdk.game-portal.example/api/index.php", map, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String result) {
                try {
                    SDKLog.d(TAG, "doUpadateRole result：" + result);
                    JSONObject json = new JSONObject(result);
                    json.getBoolean("status");


                } catch (Exception e) {
                    SDKLog.e(TAG, "activite error...", e);
                }
            }
        });
    }


    /**
     * 记录页面事件
     */
    public static void logClickEvent(String type, String page_name) {
        // Reports a page event with device details and ignores the reply.
        SDKLog.d(TAG, "Config.getAd() :   " + Config.getInstance().getAd());
        Map<String, String> map = new HashMap<>();
        map.put("action", "system.user_log_page");
        map.put("game_id", Config.getInstance().getGameId());
        map.put("device_name", DeviceInfo.getDeviceModelName());
        map.put("device_manufacturer", DeviceInfo.getDeviceManufacturerName());
        map.put("token", Config.getInstance().isLogin() ? Config.getInstance().getmUser().getToken() : "");
        map.put("type", type);
        // Unlike the login requests, device_no is sent as stored even when empty, and the Android
        // ID goes in its own field.
        map.put("device_no", Config.getDeviceNo());
        map.put("android_id", Config.getAndroidID());
        map.put("gaid", Config.getInstance().getAd());
        map.put("promote", Config.getInstance().getPromoteName());
        map.put("page_name", page_name);
        // os and version are constant strings, the same pair logPayExceptionEvent sends.
        map.put("os", "android");
        map.put("version", "14");

        UCommUtil.testMapInfo(map);

        new HttpInvoker().postAsync("https://sdk.game-portal.example/api/index.php", map, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String result) {
            }
        });
    }

    /**
     * 上报支付异常日志
     */
    public static void logPayExceptionEvent(String data) {
        // Reports a payment problem with payment_code fixed to google and the caller's text as
        // data. The reply is ignored.
        Map<String, String> map = new HashMap<>();
        map.put("action", "order.exception");
        map.put("game_id", Config.getInstance().getGameId());
        map.put("payment_code", "google");
        map.put("data", data);
        map.put("device_no", Config.getDeviceNo());
        map.put("android_id", Config.getAndroidID());
        map.put("gaid", Config.getInstance().getAd());
        map.put("device_name", DeviceInfo.getDeviceModelName());
        map.put("device_manufacturer", DeviceInfo.getDeviceManufacturerName());
        map.put("token", Config.getInstance().isLogin() ? Config.getInstance().getmUser().getToken() : "");
        // token and user_id are empty strings when isLogin() is false, and both come from the
        // Config user otherwise.
        map.put("user_id", Config.getInstance().isLogin() ? Config.getInstance().getmUser().getUid() : "");
        map.put("promote", Config.getInstance().getPromoteName());
        map.put("os", "android");
        map.put("version", "14");

        UCommUtil.testMapInfo(map);

        new HttpInvoker().postAsync("https://sdk.game-portal.example/api/index.php", map, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String result) {
            }
        });


    }

    /*
     * 获取分享信息
     */
    public static void getShareInfo(String shareID, String shareName, final HttpRequestCallback callback) {
        // Fetches share data for the given share id and name and hands the raw JSON to onSuccess.
        // The token is read with no isLogin() check.
        Map<String, String> map = new HashMap<>();
        map.put("action", "game.share");
        map.put("id", Config.getInstance().getGameId());
        map.put("token", Config.getInstance().getmUser().getToken());
        map.put("promote", Config.getInstance().getPromoteName());
        map.put("share_id", shareID);
        map.put("name", shareName);

        UCommUtil.testMapInfo(map);


        new HttpInvoker().postAsync("https://sdk.game-portal.example/api/index.php", map, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String result) {
                try {
                    SDKLog.d(TAG, "getShareInfo result：" + result);
                    JSONObject json = new JSONObject(result);
                    // A false status or a parse error reaches the caller as a failure.
                    if (json.getBoolean("status")) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFail("");
                    }


                } catch (Exception e) {
                    SDKLog.e(TAG, "activite error...", e);
                    callback.onFail("");
                }
            }
        });
    }


    /**
     * AppsFlyer 事件
     */

    private static void doAppflyerRegist(String type) {
        // Logs one registration event to both Facebook App Events and AppsFlyer, using the login
        // type that doGetLoginType received. For a type of fast, both fb_registration_method and
        // af_registration_method are set to fast.
        Bundle params = new Bundle();
        params.putString("fb_registration_method", type);

        // Both loggers take GMSDK.getActivity() as their context.
        AppEventsLogger logger = AppEventsLogger.newLogger(GMSDK.getActivity());
        logger.logEvent("fb_mobile_complete_registration", params);


        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_registration_method", type);
        AppsFlyerLib.getInstance().trackEvent(GMSDK.getActivity(), "af_complete_registration", eventValue);


    }

    /**
     * Maps a retention day count from a login reply to a pair of Facebook and AppsFlyer events,
     * each carrying a SUCCESS flag.
     */
    private static void doAppflyerLeft(int days) {
        // Only 2, 3 and 7 log anything. For example, days 3 logs fb_thirdday_left and
        // af_thirdday_left, while any other value, such as 1 or 30, falls to the default and logs
        // nothing.
        switch (days) {
            case 2:
                // FB
                Bundle params = new Bundle();
                params.putString("fb_success", "SUCCESS");
                AppEventsLogger logger = AppEventsLogger.newLogger(GMSDK.getActivity());
                logger.logEvent("fb_nextday_left", params);

                // AppsFlyer
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_success", "SUCCESS");
                AppsFlyerLib.getInstance().trackEvent(GMSDK.getActivity(), "af_nextday_left", eventValue);
                break;
            case 3:
                // FB
                Bundle params3 = new Bundle();
                params3.putString("fb_success", "SUCCESS");
                AppEventsLogger logger3 = AppEventsLogger.newLogger(GMSDK.getActivity());
                logger3.logEvent("fb_thirdday_left", params3);

                // AppsFlyer
                Map<String, Object> eventValue3 = new HashMap<String, Object>();
                eventValue3.put("af_success", "SUCCESS");
                AppsFlyerLib.getInstance().trackEvent(GMSDK.getActivity(), "af_thirdday_left", eventValue3);
                break;
            case 7:
                // FB
                Bundle params7 = new Bundle();
                params7.putString("fb_success", "SUCCESS");
                AppEventsLogger logger7 = AppEventsLogger.newLogger(GMSDK.getActivity());
                logger7.logEvent("fb_weekday_left", params7);


                // AppsFlyer
                Map<String, Object> eventValue7 = new HashMap<String, Object>();
                eventValue7.put("af_success", "SUCCESS");
                AppsFlyerLib.getInstance().trackEvent(GMSDK.getActivity(), "af_weekday_left", eventValue7);
                break;
            default:
                break;
        }
    }

    /**
     * Asks which login type the current Config user registered with. On a true status it passes
     * that type to doAppflyerRegist; failures are only logged.
     */
    private static void doGetLoginType() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "user.get_login_type");
        map.put("game_id", Config.getInstance().getGameId());
        // The token comes from Config.getmUser(), so this works only after a user is stored. The
        // fast and token logins store one just before calling this.
        map.put("token", Config.getInstance().getmUser().getToken());
        // device_no is sent as stored, without the Android ID fallback the login requests use.
        map.put("device_no", Config.getDeviceNo());
        map.put("gaid", Config.getInstance().getAd());
        new HttpInvoker().postAsync("https://sdk.game-portal.example/api/index.php", map, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String result) {
                try {
                    SDKLog.d(TAG, "doGetLoginType result：" + result);
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("status")) {
                        doAppflyerRegist(json.getString("login_type"));
                    }
                } catch (Exception e) {
                    SDKLog.e(TAG, "activite error...", e);
                }
            }
        });
    }

    /**
     * Builds a language-country tag for the settings request. On API 24 and later it takes the
     * first locale of the user's preference list; on older versions it takes the default locale. A
     * Japanese locale in Japan gives "ja-JP", and a locale with no country, such as plain English,
     * gives "en-".
     */
    private static String getLang(){
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale =LocaleList.getDefault().get(0);
        }
        else
        {
            locale =Locale.getDefault();
        }

        return locale.getLanguage()+"-"+locale.getCountry();
    }


}
