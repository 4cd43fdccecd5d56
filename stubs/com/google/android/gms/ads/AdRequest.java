// Stand-in for the AdMob SDK (com.google.android.gms.ads): an ad request (no targeting used here).
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
