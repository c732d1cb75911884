// Stand-in for Cloud Functions (Firebase is not served): the game's own server can't be had, so
// every call fails.
package com.google.firebase.functions;

import com.google.firebase.FirebaseApp;

public class FirebaseFunctions {
    private static FirebaseFunctions sInstance;

    private final FirebaseApp app;

    private FirebaseFunctions(FirebaseApp app) { this.app = app; }

    /** Throws while Firebase is not initialised. */
    public static synchronized FirebaseFunctions getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (sInstance == null || sInstance.app != app) sInstance = new FirebaseFunctions(app);
        return sInstance;
    }

    /** No server answers here, whatever its address. */
    public void useEmulator(String host, int port) {}

    public HttpsCallableReference getHttpsCallable(String name) { return new HttpsCallableReference(name); }
}
