// Stand-in for the AppLovin MAX SDK (com.applovin): a loaded ad.
package com.applovin.mediation;

public class MaxAd {

    private final String adUnitId;
    private final String networkName;
    private final double revenue;

    public MaxAd(String adUnitId, String networkName, double revenue) {
        this.adUnitId = adUnitId;
        this.networkName = networkName;
        this.revenue = revenue;
    }

    /** In US dollars. */
    public double getRevenue() {
        return revenue;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getRevenuePrecision() {
        // Always "estimated" here; the real SDK reports each ad's own precision.
        return "estimated";
    }

    @Override
    public String toString() {
        return "MaxAd{adUnitId=" + adUnitId + ", network=" + networkName + ", revenue=" + revenue + "}";
    }
}
