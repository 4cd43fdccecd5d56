// Stand-in for the AppLovin MAX SDK (com.applovin): the waterfall an ad request went through.
package com.applovin.mediation;

public class MaxAdWaterfallInfo {

    private final String name;

    public MaxAdWaterfallInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
