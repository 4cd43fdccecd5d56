// Stand-in for the AppLovin MAX SDK (com.applovin): the configuration handed to the init listener (no members used).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {

    AppLovinSdkConfiguration() {
    }
}
