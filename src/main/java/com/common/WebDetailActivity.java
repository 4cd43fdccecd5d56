package com.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a page in a WebView: an http(s) address or a game page under file:///android_asset/game/.
 * Links open in the same view; back goes back through the pages, then closes.
 */
public class WebDetailActivity extends Activity {
    private WebView webView;

    /** Starts this activity with the URL in its extras. A failed start is only logged. */
    public static void open(Activity activity, String url) {
        Intent intent = new Intent(activity, WebDetailActivity.class);
        intent.putExtra("URL", url);
        try {
            activity.startActivity(intent);
        } catch (Exception ex) {
            Log.d("WebDetailActivity", ex.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("URL");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
