// Stand-in for Firebase Auth's UserInfo (Firebase is not served): one sign-in provider of a user.
package com.google.firebase.auth;

public interface UserInfo {
    String getProviderId();
    String getUid();
    String getEmail();
    String getDisplayName();
}
