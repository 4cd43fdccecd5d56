package com.global.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.global.sdk.base.Config;
import com.global.sdk.util.ConfigManager;

/**
 * Shows the real-name verification page stored in Config (setRealNameUrl), on the configured real-name host.
 */
public class RealNameCheckActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(ConfigManager.getInstance().onRealNameHost(Config.getInstance().getRealNameUrl()));
    }
}
