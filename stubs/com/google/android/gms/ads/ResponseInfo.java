// Stand-in for the AdMob SDK (com.google.android.gms.ads): which network served an ad.
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.List;

public class ResponseInfo {

    private final String responseId;
    private final String adapterClassName;

    public ResponseInfo(String responseId, String adapterClassName) {
        this.responseId = responseId;
        this.adapterClassName = adapterClassName;
    }

    public String getResponseId() {
        return responseId;
    }

    public String getMediationAdapterClassName() {
        return adapterClassName;
    }

    /** One response per ad here: the adapter that served it. */
    public List<String> getAdapterResponses() {
        return Collections.singletonList(adapterClassName);
    }
}
