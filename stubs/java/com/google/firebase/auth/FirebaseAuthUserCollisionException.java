// Stand-in for Firebase Auth's collision error (Firebase is not served): the email or credential belongs to another account.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {
    public FirebaseAuthUserCollisionException(String code, String message) { super(code, message); }
}
