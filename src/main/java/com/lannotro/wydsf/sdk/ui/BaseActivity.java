package com.lannotro.wydsf.sdk.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lannotro.wydsf.R;
import com.lannotro.wydsf.sdk.GMSDK;
import com.lannotro.wydsf.sdk.manager.GmHttpManager;

/**
 * The start and host of the login screens: it registers the SDK's activity, activates the game,
 * loads the server's settings and shows the saved account (SpecialLoginFragment).
 */
public class BaseActivity extends Activity {

    public static final String EXTRA_UID = "uid";

    private View mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gm_activity_login);
        mLoadingView = findViewById(R.id.gm_loading);
        // Registered before anything else, so code that reads GMSDK.getActivity, such as
        // Config.getDeviceNo and FileUserInfoManager, finds this activity.
        GMSDK.setActivity(this);
        GmHttpManager.doActiveGame(this);
        GmHttpManager.doGetSysSetting();
        // Only on a fresh start. After recreation the fragment manager restores the screens, and
        // adding again would stack a second login screen.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.gm_fragment_container, new SpecialLoginFragment(), SpecialLoginFragment.class.getName())
                    .commit();
        }
    }

    public void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    public void dismissLoading() {
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Opens that activity with the uid of the login.
     */
    public void goToActivity(Class<?> cls, String uid) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(EXTRA_UID, uid);
        startActivity(intent);
    }

    /**
     * Back goes to the login screen that is shown.
     */
    @Override
    public void onBackPressed() {
        // The first visible BaseFragment takes Back. Hidden screens are skipped, since redirect
        // only hides them.
        for (Fragment fragment : getFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment && fragment.isVisible()) {
                ((BaseFragment) fragment).onBackPressed();
                return;
            }
        }
        super.onBackPressed();
    }
}
