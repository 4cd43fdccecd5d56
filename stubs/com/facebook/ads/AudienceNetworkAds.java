// Stand-in for Facebook Audience Network (com.facebook.ads): SDK initialization (nothing to set up here).
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
