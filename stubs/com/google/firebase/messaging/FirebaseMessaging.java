// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging): a registration token made in this process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static String token;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** "<package>:<random id>", the same for the whole process; fails when FirebaseApp is not initialized. */
    public synchronized Task<String> getToken() {
        try {
            if (token == null) {
                String packageName = FirebaseApp.getInstance().getApplicationContext().getPackageName();
                token = packageName + ":" + UUID.randomUUID();
            }
            return Tasks.forResult(token);
        } catch (IllegalStateException e) {
            return Tasks.forException(e);
        }
    }
}
