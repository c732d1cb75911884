// Stand-in for Firebase Storage (Firebase is not served): the bucket is a folder on this machine,
// named by the system property "firebase.storage.dir" (by default firebase-storage in the temp folder).
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage sInstance;

    private final FirebaseApp app;
    final File root = new File(System.getProperty("firebase.storage.dir", new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath()));

    private FirebaseStorage(FirebaseApp app) { this.app = app; }

    /** Throws while Firebase is not initialised. */
    public static synchronized FirebaseStorage getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (sInstance == null || sInstance.app != app) sInstance = new FirebaseStorage(app);
        return sInstance;
    }

    public StorageReference getReference() { return new StorageReference(this, ""); }
}
