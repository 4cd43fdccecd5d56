package com.global.sdk.ui;

import android.app.Fragment;
import android.content.Context;

import com.global.sdk.manager.GmHttpManager;
import com.gm88.gmutils.SDKLog;

import java.util.HashMap;

/**
 * Base of the SDK's fragments hosted by a BaseActivity.
 */
public class BaseFragment extends Fragment {

    /** The host activity, set when the fragment is attached. */
    protected BaseActivity baseActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        baseActivity = (BaseActivity) context;
    }

    /** Finishes the host screen. */
    public void dofinish() {
        if (baseActivity != null) {
            baseActivity.dofinish();
        }
    }

    /**
     * Sends Twitter's OAuth2 token answer (access_token, ...) to the game server. The login or
     * bind (EventUtils.isBind()) is decided in GmHttpManager.doTwitterLogin; results arrive as
     * 110/112 or 701/702.
     */
    public void doTwitterLoginVerifyOauth2(HashMap<String, String> twitterInfo) {
        SDKLog.d("BaseFragment", "doTwitterLoginVerifyOauth2");
        GmHttpManager.doTwitterLogin(twitterInfo);
    }
}
