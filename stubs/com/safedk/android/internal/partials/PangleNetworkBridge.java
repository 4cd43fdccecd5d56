// Stand-in for SafeDK (com.safedk.android.internal.partials.PangleNetworkBridge): hands each call on to the connection unmonitored.
package com.safedk.android.internal.partials;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class PangleNetworkBridge {

    private PangleNetworkBridge() {
    }

    public static OutputStream urlConnectionGetOutputStream(HttpURLConnection connection) throws IOException {
        // Android's connection writes a body without setDoOutput(true); the JDK's one under Robolectric needs it.
        connection.setDoOutput(true);
        return connection.getOutputStream();
    }

    public static int httpUrlConnectionGetResponseCode(HttpURLConnection connection) throws IOException {
        return connection.getResponseCode();
    }

    public static void httpUrlConnectionDisconnect(HttpURLConnection connection) {
        connection.disconnect();
    }
}
