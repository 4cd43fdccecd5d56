// Stand-in for the AdMob SDK (com.google.android.gms.ads): the paid-event listener.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
