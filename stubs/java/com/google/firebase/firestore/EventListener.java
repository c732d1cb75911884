// Stand-in for Cloud Firestore's EventListener (Firebase is not served).
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
