// Stand-in for the AdMob SDK (com.google.android.gms.ads): the ad inspector's close listener.
package com.google.android.gms.ads;

public interface OnAdInspectorClosedListener {
    void onAdInspectorClosed(AdInspectorError error);
}
