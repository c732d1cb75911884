// Stand-in for Cloud Firestore's ListenerRegistration (Firebase is not served).
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
