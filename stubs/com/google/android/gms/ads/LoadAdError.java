// Stand-in for the AdMob SDK (com.google.android.gms.ads): a failed ad load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
