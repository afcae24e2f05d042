/*
 * Shows the address passed to open in a WebView that fills the activity layout. init reads the url
 * extra. When the extra is null or empty it shows a toast and leaves the page blank. Otherwise it
 * sets a plain WebViewClient, so links open inside this WebView rather than in another app, and
 * then loads the address.
 */
package com.lorriria.driverlibrary.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvevik.pyy.mododriverlibrary.R;
import com.lorriria.driverlibrary.util.ToastUtil;

public class ModoGameWebviewActivity extends Activity {

    public static final String URL = "url";
    private WebView my_webview;
    private String mUrl;

    public static void open(Context context, String url) {
        Intent intent = new Intent();
        intent.setClass(context, ModoGameWebviewActivity.class);
        intent.putExtra(URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modogame_webview);
        init();
    }

    private void init() {
        mUrl = getIntent().getStringExtra(URL);
        my_webview = findViewById(R.id.my_webview);
        // TextUtils.isEmpty covers both a missing extra (null) and an empty string.
        if (TextUtils.isEmpty(mUrl)) {
            ToastUtil.showMsg(this, "address not be null");
            return;
        }
        my_webview.setWebViewClient(new WebViewClient());
        my_webview.loadUrl(mUrl);
    }
}
