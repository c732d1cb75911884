/*
 * Replaces the Play services availability check in Robolectric with a lookup of the services
 * package in the shadow PackageManager. A test turns the services on by installing a PackageInfo
 * with that name, as GameListTest does before it checks the review prompt.
 */
package com.lorririo.retro;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's device has no Google Play services, and none could carry Google's signature; this
 * reports them available once a test has installed their package (com.google.android.gms), missing
 * otherwise (robolectric.properties installs it for every test and for the start).
 */
@Implements(GooglePlayServicesUtilLight.class)
public class DevicePlayServices {
    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        try {
            // getPackageInfo throws NameNotFoundException when no package with this name is
            // installed. That exception is the only path to SERVICE_MISSING.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}
