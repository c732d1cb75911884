// Stand-in for Firebase Auth's error for a sensitive change long after sign-in (Firebase is not served).
package com.google.firebase.auth;

public class FirebaseAuthRecentLoginRequiredException extends FirebaseAuthException {
    public FirebaseAuthRecentLoginRequiredException(String code, String message) { super(code, message); }
}
