// Stand-in for Firebase Performance (com.google.firebase.perf.network.FirebasePerfUrlConnection): hands back the connection unmeasured.
package com.google.firebase.perf.network;

import java.io.IOException;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) throws IOException {
        return connection;
    }
}
