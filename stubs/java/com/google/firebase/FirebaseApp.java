// Stand-in for Firebase's app object (Firebase is not served). Until initializeApp is called every
// Firebase service is unavailable, as in an app without Firebase configuration; delete() makes it
// unavailable again and drops the services' data.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp sInstance;

    private FirebaseApp() {}

    public static synchronized FirebaseApp initializeApp(Context context) {
        // Needs no configuration, unlike the library, which returns null when the app has no
        // Firebase options.
        if (sInstance == null) sInstance = new FirebaseApp();
        return sInstance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (sInstance == null)
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. Make sure to call FirebaseApp.initializeApp(Context) first.");
        return sInstance;
    }

    public void delete() {
        synchronized (FirebaseApp.class) {
            if (sInstance == this) sInstance = null;
        }
    }
}
