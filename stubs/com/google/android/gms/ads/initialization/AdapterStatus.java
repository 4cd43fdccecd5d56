// Stand-in for the AdMob SDK (com.google.android.gms.ads): an adapter's initialization state.
package com.google.android.gms.ads.initialization;

public class AdapterStatus {

    private final String description;

    public AdapterStatus(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
