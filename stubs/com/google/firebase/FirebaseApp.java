// Stand-in for Firebase core (com.google.firebase.FirebaseApp): keeps the application context of the default app.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static volatile FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static FirebaseApp initializeApp(Context context) {
        defaultApp = new FirebaseApp(context.getApplicationContext());
        return defaultApp;
    }

    /** The default app, or throws IllegalStateException when initializeApp was not called. */
    public static FirebaseApp getInstance() {
        FirebaseApp app = defaultApp;
        if (app == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return app;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
