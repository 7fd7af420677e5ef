// Stand-in for the Firebase app initializer that RemoteConfigManager calls (not served): it keeps
// the application context for the remote config stand-in.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    public static FirebaseApp getInstance() {
        // Gives null before initializeApp has run, where Firebase throws IllegalStateException.
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
