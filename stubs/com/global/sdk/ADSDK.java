// Stand-in for the publisher's ad SDK (com.global.sdk.ADSDK): plays no real video; reports 511 / 512 / 514 through CallBackManager.
package com.global.sdk;

import com.global.sdk.manager.CallBackManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ADSDK {

    /** adType in JSON ("adType":"13") or in Map.toString() (adType=13). */
    private static final Pattern AD_TYPE = Pattern.compile("\"?adType\"?\\s*[:=]\\s*\"?(\\w+)");
    private static ADSDK instance;
    private boolean show = true;

    public static synchronized ADSDK getInstance() {
        if (instance == null) {
            instance = new ADSDK();
        }
        return instance;
    }

    /** While showing is off, doShowAD reports 514. */
    public void setShow(boolean show) {
        this.show = show;
    }

    /** Reports 511 (played) for a request with an adType, 512 without one, 514 while showing is off. */
    public void doShowAD(String info) {
        if (!show) {
            CallBackManager.makeCallBack(514, "ad showing is off");
            return;
        }
        Matcher m = AD_TYPE.matcher(info == null ? "" : info);
        if (!m.find()) {
            CallBackManager.makeCallBack(512, "no adType in ad request: " + info);
            return;
        }
        CallBackManager.makeCallBack(511, m.group(1));
    }
}
