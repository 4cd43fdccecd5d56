/*
 * Receives the Twitter OAuth redirect as intent data, logs its host, path and query, and hands the
 * query string to a TwitterLoginFragment that performs the token exchange; a back press calls
 * dofinish.
 */
package com.global.sdk.ui;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class TwitterLoginOAuth2Activity extends BaseActivity {
    private static final String TAG = "TwitterLoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        Log.i(TAG, "host = " + uri.getHost() + " path = " + uri.getPath() + " query = " + uri.getQuery());

        TwitterLoginFragment fragment = new TwitterLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString("query", uri.getQuery());
        fragment.setArguments(bundle);
        initFragment(fragment);
    }

    @Override
    public void onBackPressed() {
        dofinish();
    }

}
