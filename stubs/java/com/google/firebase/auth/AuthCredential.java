// Stand-in for Firebase Auth's credential (Firebase is not served): a provider with an email and
// password, or with a Google ID token. Parcelable, as the real one.
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A concrete class whose fields are readable only within its package, unlike the library's
 * abstract class with getProvider and getSignInMethod.
 */
public class AuthCredential implements Parcelable {
    final String provider;
    /** The email, or the Google ID token. */
    final String id;
    /** The password, or the Google access token. */
    final String secret;

    AuthCredential(String provider, String id, String secret) {
        this.provider = provider;
        this.id = id;
        this.secret = secret;
    }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel out, int flags) {
        out.writeString(provider);
        out.writeString(id);
        out.writeString(secret);
    }

    public static final Creator<AuthCredential> CREATOR = new Creator<AuthCredential>() {
        @Override public AuthCredential createFromParcel(Parcel in) { return new AuthCredential(in.readString(), in.readString(), in.readString()); }
        @Override public AuthCredential[] newArray(int size) { return new AuthCredential[size]; }
    };
}
