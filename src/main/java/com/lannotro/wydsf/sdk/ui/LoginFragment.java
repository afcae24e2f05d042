/*
 * Shows a login screen with Facebook, Google, LINE, guest and customer-support buttons, and passes
 * each provider's credentials to the backend through GmHttpManager. onCreateView wires the click
 * handlers, registers the Facebook callback and builds the Google sign-in client. onClick starts
 * each provider flow. Google and LINE results return through onActivityResult under their request
 * codes, while Facebook results reach the registered callback through callbackManager. Every
 * provider path shows the loading indicator and sends the server reply to doRecheckLogin, which
 * stores the user and opens MainActivity on success; each failure posts message 1 to mHandler so
 * the indicator is dismissed.
 */
package com.lannotro.wydsf.sdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.gm.wzsgdcz.sdk.model.User;
import com.gm88.gmutils.SDKLog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.lannotro.wydsf.MainActivity;
import com.lannotro.wydsf.R;
import com.lannotro.wydsf.sdk.GMSDK;
import com.lannotro.wydsf.sdk.base.Config;
import com.lannotro.wydsf.sdk.listenner.HttpRequestCallback;
import com.lannotro.wydsf.sdk.manager.FileUserInfoManager;
import com.lannotro.wydsf.sdk.manager.GmHttpManager;
import com.lannotro.wydsf.sdk.model.FaceUser;
import com.lannotro.wydsf.sdk.util.CheckApkExist;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 普通的登陆界面
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = LoginFragment.class.getCanonicalName();

    private TextView mFacebook;
    private TextView mGoogle;
    private TextView mLINE;
    private TextView mFastLogin;
    private ImageView mEmail;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request codes that onActivityResult uses to tell a Google result from a LINE result; the two
     * must stay distinct.
     */
    private static final int GOOGLE_SIGN_IN = 111;
    private static final int LINE_SIGN_IN = 222;
    private GoogleSignInClient mGoogleSignInClient;
    private TextView mTvUser;
    private TextView mTvSecret;

    /**
     * Only message code 1 is handled, and it dismisses the loading indicator. Failure callbacks
     * post here instead of calling dismissLoading directly, so the dismissal runs on the looper
     * this handler was bound to when the fragment was created, whatever thread the HTTP callback
     * arrives on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                baseActivity.dismissLoading();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with a null parent and attachToRoot false, so the view is returned unattached
        // for the fragment machinery to add.
        View root = inflater.inflate(R.layout.gm_login_normal_view, null, false);
        mFacebook = root.findViewById(R.id.tv_login_by_facebook);
        mFastLogin = root.findViewById(R.id.tv_login_by_fast);
        mGoogle = root.findViewById(R.id.tv_login_by_google);
        mLINE = root.findViewById(R.id.tv_login_by_line);
        mEmail = root.findViewById(R.id.gm_show_email);
        mTvUser = root.findViewById(R.id.game_userinfo_korea);
        mTvSecret = root.findViewById(R.id.game_yinsi_korea);

        mFacebook.setOnClickListener(this);
        mEmail.setOnClickListener(this);
        mFastLogin.setOnClickListener(this);
        mGoogle.setOnClickListener(this);
        mLINE.setOnClickListener(this);
        mTvUser.setOnClickListener(this);
        mTvSecret.setOnClickListener(this);
        // Guest login is hidden only when both the device number and the Android ID are missing;
        // either one alone keeps the button visible.
        if (Config.getDeviceNo() == null && Config.getAndroidID() == null) {
            mFastLogin.setVisibility(View.GONE);
        }


        //初始化callbackManager
        callbackManager = CallbackManager.Factory.create();
        //注册回调函数，其中onSuccess会在登录成功后返回，
        // onCancel会在用户取消登录后返回，
        // onError会在登录失败后返回。
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    // The FaceUser is stored in Config before doLoginVerify runs, because
                    // doLoginVerify hands GmHttpManager only the string "facebook" and no token or
                    // user id.
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        Log.d(TAG, "[facebook]  login..suc...loginResult:" + loginResult.toString());
                        Log.d(TAG, "[facebook]  login..suc...uid:" + loginResult.getAccessToken().getUserId());
                        Log.d(TAG, "[facebook]  login..suc...applicationId:" + loginResult.getAccessToken().getApplicationId());

                        //此处可以编写登录之后的逻辑，可以获取accessToken等
                        FaceUser faceUser = new FaceUser();
                        faceUser.setToken(loginResult.getAccessToken().getToken());
                        faceUser.setAppid(loginResult.getAccessToken().getApplicationId());
                        faceUser.setUid(loginResult.getAccessToken().getUserId());
                        Config.getInstance().setmFaceUser(faceUser);
                        doLoginVerify();
                    }

                    // Cancel and error only log: no loading indicator has been shown yet on the
                    // Facebook path, so there is nothing to dismiss.
                    @Override
                    public void onCancel() {
                        Log.d(TAG, "[facebook]  login..cancel");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.d(TAG, "[facebook]  login..error..:" + e);
                    }
                });

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_SERVER_CLIENT_ID")
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);

        return root;
    }


    /**
     * Views are told apart by comparing ids, so the clickable views in gm_login_normal_view need
     * distinct ids. Each matched branch logs a click event to the backend before acting.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == mFacebook.getId()) {

            GmHttpManager.logClickEvent("click", "NORMAL_LOGIN_FACEBOOK_LOGIN_BUTTON");

            SDKLog.d(TAG, "mFacebook...");
            facebookLogin();
        } else if (v.getId() == mEmail.getId()) {

            GmHttpManager.logClickEvent("click", "NORMAL_LOGIN_CS_BUTTON");

            // The support link carries fb=1 when CheckApkExist reports the Facebook app installed
            // and fb=0 otherwise. The link opens through ACTION_VIEW in whatever app handles it.
            StringBuilder _url = new StringBuilder();
            _url.append("https://support.example/kefu/?pageid=YOUR_PAGE_ID&appid=YOUR_APP_ID&game_id=1677&os=android&promote=17&fb=");
            _url.append(CheckApkExist.checkFacebookExist(getActivity()) ? "1" : "0");
            _url.append("&email=support@mail.example&url=https://www.facebook.com/examplepage/?modal=admin_todo_tour");

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(_url.toString());
            intent.setData(uri);
            startActivity(intent);

        } else if (v.getId() == mFastLogin.getId()) {

            GmHttpManager.logClickEvent("click", "NORMAL_LOGIN_VISITOR_LOGIN_BUTTON");


            // Guest login does not authenticate here; it replaces this screen with
            // FastLoginFragment.
            redirectFragment(FastLoginFragment.getFragmentByName(baseActivity, FastLoginFragment.class));
        } else if (v.getId() == mGoogle.getId()) {

            GmHttpManager.logClickEvent("click", "NORMAL_LOGIN_GOOGLE_LOGIN_BUTTON");


            signIn();
        } else if (v.getId() == mLINE.getId()) {

            GmHttpManager.logClickEvent("click", "NORMAL_LOGIN_FINE_LOGIN_BUTTON");

            // Only the PROFILE scope is requested, which covers the display name and user id read
            // back in onActivityResult. The result arrives there under LINE_SIGN_IN.
            Intent loginIntent = LineLoginApi.getLoginIntent(
                    v.getContext(),
                    "YOUR_LINE_CHANNEL_ID",
                    new LineAuthenticationParams.Builder()
                            .scopes(Arrays.asList(Scope.PROFILE))
                            .build());
            startActivityForResult(loginIntent, LINE_SIGN_IN);

        }
    }

    /**
     * Starts Google's sign-in screen; the chosen account comes back through onActivityResult and
     * then handleSignInResult.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
    }

    /**
     * Created in onCreateView; onActivityResult forwards every result to it, which is how the
     * Facebook callback gets its result.
     */
    CallbackManager callbackManager;

    /**
     * Asks only for the public_profile read permission. The outcome reaches the callback
     * registered in onCreateView, not a return value.
     */
    private void facebookLogin() {
        AccessToken facebookToken = AccessToken.getCurrentAccessToken();
        if (facebookToken != null && !facebookToken.isExpired()) {
            // A still valid session is dropped first so the user logs in again
            LoginManager.getInstance().logOut();
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
        } else {
            LoginManager.getInstance().logInWithReadPermissions(this,
                    Arrays.asList("public_profile"));
        }
    }

    /**
     * Every result goes to callbackManager first, whatever its request code. Google and LINE
     * results are then picked out by request code, and any other code gets no further handling
     * here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GOOGLE_SIGN_IN) {

            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else if (requestCode == LINE_SIGN_IN) {
            // On SUCCESS the access token, display name and user id go to doLineLoginVerify.
            // CANCEL only logs. Every other response code falls to default and logs the error
            // data. No loading indicator is shown on the non-success paths.
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            switch (result.getResponseCode()) {
                case SUCCESS:
                    // 登入成功
                    String accessToken = result.getLineCredential().getAccessToken().getTokenString();

                    String name = result.getLineProfile().getDisplayName();
                    String uid = result.getLineProfile().getUserId();
                    doLineLoginVerify(accessToken, uid, name);
                    SDKLog.e("TAG", "name :   " + name);
                    SDKLog.e("TAG", "uid :   " + uid);
                    break;

                case CANCEL:
                    // 登入取消
                    SDKLog.e("ERROR", "LINE Login Canceled by user.");
                    break;

                default:
                    // 登入失敗
                    SDKLog.e("ERROR", "Login FAILED!");
                    SDKLog.e("ERROR", result.getErrorData().toString());
            }
        }
    }


    /**
     * getResult(ApiException.class) rethrows a failed sign-in as ApiException, which is caught and
     * logged without any dismissal, since nothing was shown. On success, the account's id token
     * and id are sent with the same server client id string that the sign-in options requested the
     * id token for.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            String token = account.getIdToken();
            String uid = account.getId();

            SDKLog.e(TAG, "uid: " + uid);

            doGoogleLoginVerify(uid, "YOUR_GOOGLE_SERVER_CLIENT_ID", token);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            Log.w(TAG, "signInResult:failed code=" + e.getLocalizedMessage());
            Log.w(TAG, "signInResult:failed code=" + e.getMessage());
        }
    }

    /**
     * Shows the loading indicator, then hands a successful reply to doRecheckLogin. A failed
     * request posts message 1 so the indicator is dismissed.
     */
    private void doLoginVerify() {
        baseActivity.showLoading();
        GmHttpManager.doFacebookLogin("facebook", new HttpRequestCallback() {
            @Override
            public void onSuccess(String data) {
                doRecheckLogin(data);
            }

            @Override
            public void onFail(String msg) {
                Message m = new Message();
                m.what = 1;
                mHandler.sendMessage(m);
            }
        });
    }

    /**
     * Same flow as doLoginVerify, but the LINE token, user id and display name are passed to the
     * backend explicitly, with provider "line".
     */
    private void doLineLoginVerify(String accessToken, String uid, String name) {
        baseActivity.showLoading();
        GmHttpManager.doLINELogin(accessToken, uid, name, "line", new HttpRequestCallback() {
            @Override
            public void onSuccess(String data) {
                doRecheckLogin(data);
            }

            @Override
            public void onFail(String msg) {
                Message m = new Message();
                m.what = 1;
                mHandler.sendMessage(m);
            }
        });
    }

    /**
     * Same flow again, with provider "google". The arguments keep the order uid, appid, token,
     * both here and in GmHttpManager.doGoogleLogin.
     */
    private void doGoogleLoginVerify(String uid, String appid, String token) {
        baseActivity.showLoading();
        GmHttpManager.doGoogleLogin(uid, appid, token, "google", new HttpRequestCallback() {
            @Override
            public void onSuccess(String data) {
                doRecheckLogin(data);
            }

            @Override
            public void onFail(String msg) {
                Message m = new Message();
                m.what = 1;
                mHandler.sendMessage(m);
            }
        });
    }

    /**
     * Parses the backend reply as JSON. For example,
     * {"status":true,"token":"t","uid":"42","nickname":"n"} builds a User with uid 42, stores it
     * and opens MainActivity with "42". {"status":false} only dismisses loading, and the screen
     * stays. A reply that is not JSON, or a true status missing token, uid or nickname, throws
     * inside the try and also just dismisses loading.
     */
    private void doRecheckLogin(String data) {
        try {
            SDKLog.d(TAG, "doRecheckLogin：" + data);
            JSONObject dataObject = new JSONObject(data);
            boolean status = dataObject.getBoolean("status");
            if (status) {
                User user = new User();
                user.setToken(dataObject.getString("token"));
                user.setUid(dataObject.getString("uid"));
                user.setNickname(dataObject.getString("nickname"));
                // The user is set in Config before goToActivity, because goToActivity's uid
                // argument is read back from Config on the next lines.
                Config.getInstance().setmUser(user);
                FileUserInfoManager.getInstance().saveUser(user);
                SDKLog.e(TAG, "User : " + Config.getInstance().getmUser().toString());
                baseActivity.goToActivity(MainActivity.class, Config.getInstance().getmUser().getUid());
                // On success the loading indicator is never dismissed explicitly; finishing
                // baseActivity removes the login screen once MainActivity is started.
                baseActivity.finish();
            } else {
                Message m = new Message();
                m.what = 1;
                mHandler.sendMessage(m);
            }
        } catch (Exception e) {
            Message m = new Message();
            m.what = 1;
            mHandler.sendMessage(m);
        }
    }


    /**
     * Runs on every resume, not only the first, so all three view-loaded events are logged each
     * time the screen comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();


        Bundle params = new Bundle();
        params.putString("fb_success", "SUCCESS");
        // The Facebook logger gets its context from GMSDK.getActivity(), while the AppsFlyer event
        // below uses baseActivity.
        AppEventsLogger.newLogger(GMSDK.getActivity()).logEvent("fb_login_view_loaded", params);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_success", "SUCCESS");
        AppsFlyerLib.getInstance().trackEvent(baseActivity, "af_login_view_first_loaded", eventValue);


        GmHttpManager.logClickEvent("whole", "NORMAL_LOGIN_WHOLE");
    }


}
