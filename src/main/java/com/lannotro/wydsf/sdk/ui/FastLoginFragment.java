/*
 * Guest login screen. A tap shows the loading view and asks GmHttpManager for a fast login. On
 * success it opens MainActivity with the uid of the user held in Config and finishes the login
 * activity; on failure it posts a message that hides the loading view.
 */
package com.lannotro.wydsf.sdk.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannotro.wydsf.MainActivity;
import com.lannotro.wydsf.R;
import com.lannotro.wydsf.sdk.base.Config;
import com.lannotro.wydsf.sdk.listenner.HttpRequestCallback;
import com.lannotro.wydsf.sdk.manager.GmHttpManager;

/**
 * 游客登录界面
 */
public class FastLoginFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = FastLoginFragment.class.getName();

    /**
     * Message 1 hides the loading view after a failed login, on this handler's thread.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.gm_fast_login_view, null, false);
        root.findViewById(R.id.tv_fast_login_start).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        baseActivity.showLoading();
        GmHttpManager.doFastLogin(getActivity(), new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                // Config's user must be set by the time onSuccess runs, or this line throws.
                baseActivity.goToActivity(MainActivity.class, Config.getInstance().getmUser().getUid());
                // Finishes the login activity, so Back from MainActivity does not return to the
                // login screens.
                dofinish();
            }

            @Override
            public void onFail(String msg) {
                // The failure is sent as message 1 rather than touching the view here, because the
                // callback may arrive on a thread other than the handler's.
                Message m = new Message();
                m.what = 1;
                mHandler.sendMessage(m);
            }
        });
    }
}
