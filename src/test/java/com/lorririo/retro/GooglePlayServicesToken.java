/*
 * A Robolectric shadow of GoogleAuthUtil whose getToken returns only what a test handed in. handIn
 * stores one account and token pair in static fields. getToken returns that token only when one is
 * set and the account name matches, and otherwise throws GoogleAuthException. reset clears both,
 * and Robolectric calls it between tests.
 */
package com.lorririo.retro;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Google Play services, the host's, hands the app an account's OAuth token; Robolectric has no Play
 * services, so a test hands the token in here, as the host would (robolectric.properties installs it).
 */
@Implements(GoogleAuthUtil.class)
public class GooglePlayServicesToken {
    static String sAccount;
    static String sToken;

    public static void handIn(String account, String token) {
        sAccount = account;
        sToken = token;
    }

    @Implementation
    protected static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        if (sToken == null || !accountName.equals(sAccount))
            throw new GoogleAuthException("No token for " + accountName);
        return sToken;
    }

    @Resetter
    public static void reset() {
        sAccount = null;
        sToken = null;
    }
}
