// Stand-in for Facebook Audience Network (com.facebook.ads): the ad settings.
package com.facebook.ads;

public class AdSettings {

    private static String[] dataProcessingOptions = new String[0];

    public static void setDataProcessingOptions(String[] options) {
        dataProcessingOptions = options;
    }
}
