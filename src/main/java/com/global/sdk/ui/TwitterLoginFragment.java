/*
 * Completes a Twitter OAuth 2.0 login by exchanging the authorization code from the redirect query
 * for a token. onCreate parses the "query" argument, pairs the code with the PKCE verifier that
 * GMSDK returns for the redirect's state, and posts the standard authorization_code form to the
 * token endpoint through HttpProxy. On failure it reports 702 when EventUtils says bind, and 112
 * otherwise. On success it passes the user info to doTwitterLoginVerifyOauth2 on the UI thread.
 * Both paths finish the host activity.
 */
package com.global.sdk.ui;

import android.os.Bundle;

import com.global.sdk.GMSDK;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.CallBackManager;
import com.global.sdk.network.HttpProxy;
import com.global.sdk.util.ConfigManager;
import com.global.sdk.util.EventUtils;
import com.gm88.gmutils.SDKLog;

import java.util.HashMap;
import java.util.Map;

public class TwitterLoginFragment extends BaseFragment {
    String TAG = "TwitterLoginFragment";

    String query;

    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            query = bundle.getString("query");

            Map<String, String> paramsMap = new HashMap<String, String>();
            // Splits the query into name=value pairs and keeps only code and state; for example
            // "state=xy&code=abc" yields code "abc" and state "xy".
            String[] params = query.split("&");
            String state = null;
            for (String param : params) {
                String[] pair = param.split("=");
                String name = pair[0];
                if (name.equals("code")) {
                    paramsMap.put("code", pair[1]);
                } else if (name.equals("state") && pair.length > 1) {
                    state = pair[1];
                }
            }
            String codeVerifier = GMSDK.takeTwitterVerifier(state);
            if (codeVerifier.isEmpty()) {
                // Not the authorization this app asked for: the exchange fails without its code.
                paramsMap.remove("code");
            }
            // The token exchange requires this to match the redirect URI used in the authorization
            // request.
            String redirectUri = "twitterkit://" + GMSDK.getApplication().getPackageName();

            paramsMap.put("client_id", ConfigManager.getInstance().getOauth2Client());
            paramsMap.put("grant_type", "authorization_code");
            paramsMap.put("redirect_uri", redirectUri);
            paramsMap.put("code_verifier", codeVerifier);

            SDKLog.d(TAG, "doTwitterAuth:" + "https://api.twitter.com/2/oauth2/token");
            HttpProxy.doTwitterPost("https://api.twitter.com/2/oauth2/token", paramsMap, new HttpRequestCallback() {
                @Override
                public void onError(String responseJson) {
                    dofinish();
                    if (EventUtils.getIntance().isBind()) {
                        CallBackManager.makeCallBack(702, responseJson);
                    } else {
                        CallBackManager.makeCallBack(112, responseJson);
                    }
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }

                @Override
                public void onTwitterSuccess(final HashMap<String, String> twitterInfo) {
                    SDKLog.e(TAG, "onTwitterSuccess");
                    // Moves to the UI thread through baseActivity, and only then runs the verify
                    // step and finishes the activity.
                    baseActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            doTwitterLoginVerifyOauth2(twitterInfo);
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    });
                }
            });
        }
    }
}
