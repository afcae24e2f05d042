/*
 * Game screen that shows the uid passed by the login screen, registers itself both as GMSDK's
 * current activity and as Config's main activity, and hands Google Play billing setup and every
 * activity result to GooglePay.
 */
package com.lannotro.wydsf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lannotro.wydsf.sdk.GMSDK;
import com.lannotro.wydsf.sdk.base.Config;
import com.lannotro.wydsf.sdk.googleutil.GooglePay;
import com.lannotro.wydsf.sdk.ui.BaseActivity;

/**
 * The game screen, opened after a login with the user's uid. Billing starts from here.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gm_activity_main);
        ((TextView) findViewById(R.id.tv_main_uid)).setText(getIntent().getStringExtra(BaseActivity.EXTRA_UID));
        Config.getInstance().setMainActivity(this);
        // Replaces the login activity that BaseActivity registered, so later SDK calls use this
        // screen.
        GMSDK.setActivity(this);
    }

    public void initBilling() {
        GooglePay.getInstance().setActivity(this);
        GooglePay.getInstance().initBilling();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes on to GooglePay after the default handling, whatever its request code.
        GooglePay.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
