/*
 * Shows a quick-login screen for the account stored last on the device and, after a short
 * countdown, tries to sign it in with its saved token. onCreate reads the last user and builds the
 * countdown. onViewCreated then either shows that user's uid with a loading animation and starts
 * the countdown, or goes straight to the login entrance when no user is stored. When the countdown
 * ends, a successful token login opens MainActivity. A failed login, or a tap on the
 * change-account text, routes message 1 through mHandler to the login entrance. The countdown is
 * cancelled when the fragment is hidden or destroyed and restarted when it is shown again, and the
 * back key is swallowed.
 */
package com.lannotro.wydsf.sdk.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gm.wzsgdcz.sdk.model.User;
import com.gm88.gmutils.SDKLog;
import com.lannotro.wydsf.MainActivity;
import com.lannotro.wydsf.R;
import com.lannotro.wydsf.sdk.base.Config;
import com.lannotro.wydsf.sdk.listenner.HttpRequestCallback;
import com.lannotro.wydsf.sdk.manager.FileUserInfoManager;
import com.lannotro.wydsf.sdk.manager.GmHttpManager;

public class SpecialLoginFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = SpecialLoginFragment.class.getName();

    private LinearLayout hasAccount_LL;
    /**
     * Last stored user, read once in onCreate; null means there is no account to offer, and its
     * token drives the countdown's login.
     */
    private User mUserInfo;
    public TextView hasAccount_TV;
    public TextView changeAccount_TV;
    public TextView createAccount_TV;
    private ImageView loadingimg;
    private ImageView logo_IV;
    /**
     * Countdown that triggers the token login; it is recreated lazily in onViewCreated or
     * onHiddenChanged if null.
     */
    private TimeCount mTimeCount;
    /**
     * Built with no looper argument, so messages run on the thread that created the fragment.
     * Message 1 is the only request it acts on, and it leads to the login entrance, so callers on
     * any thread can ask for navigation through it.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    goToLoginEntranceFragment();
                    break;

                default:
                    break;
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Total and interval are both 3000 ms, so onFinish fires about three seconds after start
        // and onTick is logged roughly once.
        mTimeCount = new TimeCount(3000 ,3000);
        mUserInfo = FileUserInfoManager.getInstance().getLastUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_special_login_select_view_gm, null, false);
        hasAccount_TV = view.findViewById(R.id.tv_special_login_by_already_count);
        changeAccount_TV = view.findViewById(R.id.tv_special_login_change_account);
        hasAccount_LL = view.findViewById(R.id.ll_special_login_by_already_count);
        loadingimg = view.findViewById(R.id.iv_my_progress_loading_guaimao);
        changeAccount_TV.setOnClickListener(this);
        hasAccount_LL.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(mUserInfo != null){
            hasAccount_TV.setText(FileUserInfoManager.getInstance().getLastUser().getUid());
            startPlayAnimator();
            Log.d(TAG,"mTimeCount is null ?? "+mTimeCount);
            if(mTimeCount == null){
                mTimeCount = new TimeCount(3000 ,3000);
            }
            // Auto login starts here only when a stored user exists, so the user has about three
            // seconds to tap change account before it fires.
            mTimeCount.start();
        }else{
            Log.d(TAG,"there is no last user, start to login entrance...");
            // With no stored user the fragment leaves at once, and no countdown or animation is
            // started.
            goToLoginEntranceFragment();
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"[onResume]");
        // Without a root view there is nothing to attach the key listener to.
        if(getView() == null){
            return;
        }
        // The root view must be focusable and focused to receive key events at all.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back on key up is consumed by returning true, so the screen cannot be left with
                // it. The key-down event and every other key return false and pass on.
                if(event.getAction() == KeyEvent.ACTION_UP){
                    if(keyCode == KeyEvent.KEYCODE_BACK){
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onBackPressed() {
        Log.d(TAG,"onBackPressed..");
    }


    /**
     * 启动loading的动画
     */
    private void startPlayAnimator() {
        //启动动画
        Animation loading_tip_rotate = AnimationUtils.loadAnimation(baseActivity, R.anim.loading_tip_guaimao);
        // A linear interpolator keeps the animation's rate constant over each cycle.
        LinearInterpolator lin = new LinearInterpolator();
        loading_tip_rotate.setInterpolator(lin);
        if(loading_tip_rotate != null){
            loadingimg.startAnimation(loading_tip_rotate);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.d(TAG, "[onHiddenChanged] is hidden:" + hidden);
        // Hiding cancels the pending auto login so it cannot fire behind another screen. Showing
        // the fragment again restarts the full three-second wait and the animation.
        if(hidden){
            if(mTimeCount != null){
                mTimeCount.cancel();
            }
        }else{
            if(mTimeCount == null){
                mTimeCount = new TimeCount(3000 ,3000);
            }
            mTimeCount.start();
            startPlayAnimator();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A countdown left running would log in and navigate on a dead screen.
        if(mTimeCount != null){
            mTimeCount.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the stored-account row does nothing; the login happens only when the countdown
        // ends.
        if(v.getId() == hasAccount_LL.getId()){
            //do nothing.
        }else if(v.getId() == changeAccount_TV.getId()){
            // Navigation goes through mHandler with message 1, the same path used when token login
            // fails.
            Message message = new Message();
            message.what =1;
            mHandler.sendMessage(message);
        }
    }

    /**
     * 跳转到登录页面
     */
    private void goToLoginEntranceFragment() {
        Log.d(TAG,"[goToLoginEntranceFragment] ... ");
        // Passes the LoginFragment looked up by getFragmentByName to redirectFragmentCantGoBack.
        redirectFragmentCantGoBack(LoginFragment.getFragmentByName(getActivity(), LoginFragment.class));
    }

    /**
     * Inner class so it can read mUserInfo and post to mHandler; onFinish holds the token login.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onFinish() {//计时完毕时触发
            // No stored user or an empty token ends the countdown with nothing done, leaving this
            // screen as it is.
            if(FileUserInfoManager.getInstance().getLastUser() == null || TextUtils.isEmpty(mUserInfo.getToken())){
            }else{
                SDKLog.e(TAG, "doTokenLogin .... ");
                GmHttpManager.doTokenLogin(mUserInfo.getToken(), new HttpRequestCallback() {
                    @Override
                    public void onSuccess(String httpResult) {
                        //直接登录，跳转到主Activity中
                        baseActivity.goToActivity(MainActivity.class, Config.getInstance().getmUser().getUid());
                        dofinish();
                    }
                    @Override
                    public void onFail(String httpResult) {
                        // Failure falls back to the login entrance through mHandler, since the
                        // thread of this callback is not known here.
                        Message message = new Message();
                        message.what =1;
                        mHandler.sendMessage(message);
                    }
                });
            }
        }
        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            Log.d(TAG,"mTimeCount onTick  " +  millisUntilFinished);
        }
    }

}
