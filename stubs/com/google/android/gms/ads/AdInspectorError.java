// Stand-in for the AdMob SDK (com.google.android.gms.ads): an ad inspector error.
package com.google.android.gms.ads;

public class AdInspectorError extends AdError {

    public AdInspectorError(int code, String message) {
        super(code, message);
    }
}
