/*
 * Sends the app to its next screen based on Firebase sign-in state. In all-ages mode the user must
 * be anonymous. Otherwise a signed-out user sees the walk-through or Authen_Select, and a
 * signed-in user goes to Activity_Starting. Whenever it routes, this screen finishes.
 * sPopToFrontDoor clears the caller's task and reopens this screen.
 */
package com.lorririo.retro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.lorririo.common.CommonUtils;
import com.lorririo.common.FirebaseAuthManager;
import com.lorririo.common.LifecycleLoggingActivity;

public class Activity_FrontDoor extends LifecycleLoggingActivity {
    private static final String TAG = "Activity_FrontDoor";

    /**
     * True from the first sPopToFrontDoor until the next Activity_FrontDoor.onCreate. It is
     * static, so later calls in that window only finish their task and don't start a second front
     * door.
     */
    private static boolean spPosted;
    private void pDoIt() {
        if (!isFinishing()) {
            // The App "wrap" variant never needs any of this.
            CommonUtils.sAssert(!Utils.sIsWrap());
            if (Utils.sIsAllAgesMode()) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                // All-ages mode uses only anonymous users, so a real account is signed out here.
                // The code then takes the signed-out path to Activity_AllAgesMode, which signs in
                // anonymously and pops back here.
                if (user != null && !user.isAnonymous()) {
                    FirebaseAuth.getInstance().signOut();
                    user = null;
                }
                if (user == null) {
                    // sign in anonymously for all ages mode
                    Intent intent = new Intent(this, Activity_AllAgesMode.class);
                    startActivity(intent);
                } else {
                    // already signed in anonymously
                    Intent intent = new Intent(this, Activity_Starting.class);
                    startActivity(intent);
                }
            } else {
                if (!FirebaseAuthManager.sGet().isSignedIn()) {
                    Intent intent;
                    // The walk-through shows until "WalkThrough_Suppress" is set. That flag is set
                    // once the user is seen signed in, so later signed-out launches go straight to
                    // Authen_Select.
                    if (!CommonUtils.sSafeGetBoolean(App.sGetPrefs(), "WalkThrough_Suppress", false))
                        intent = new Intent(this, Activity_WalkThrough.class);
                    else
                        intent = new Intent(this, Authen_Select.class);
                    startActivity(intent);
                } else {
                    App.sGetPrefs().edit().putBoolean("WalkThrough_Suppress", true).apply();
                    Intent intent = new Intent(this, Activity_Starting.class);
                    startActivity(intent);
                }
            }
            finish();
        }
    }

    public static void sPopToFrontDoor(Activity a) {
        Log.v("STATE", "sPopToFrontDoor " + a.getClass().getSimpleName());
        a.finishAffinity();
        if (!spPosted) {
            spPosted = true;
            Intent intent = new Intent(a, Activity_FrontDoor.class);
            a.startActivity(intent);
        } else {
            Log.v("STATE", "sPopToFrontDoor, didn't need to post it");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The flag is cleared first, so any later sPopToFrontDoor starts a new front door.
        spPosted = false;
        super.onCreate(savedInstanceState);
        // With this extra the task is closed without routing anywhere.
        if (getIntent().getBooleanExtra("ForceApplicationExit", false))
            finishAffinity();
        else
            pDoIt();
    }
}
