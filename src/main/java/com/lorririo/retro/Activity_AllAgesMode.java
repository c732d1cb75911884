package com.lorririo.retro;

import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;
import com.lorririo.common.LifecycleLoggingActivity;

public class Activity_AllAgesMode extends LifecycleLoggingActivity {
    private static final String TAG = "Activity_AllAgesMode";

    /** Set once the request is sent: neither a later onStart nor this screen re-created while it runs sends it again. */
    private boolean mRequestSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequestSent = savedInstanceState != null;
        setContentView(R.layout.activity_all_ages_mode);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mRequestSent) return;
        mRequestSent = true;
        // The result isn't checked. Whether or not anonymous sign-in succeeds, the stack is
        // cleared and the front door picks the next screen.
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(task -> {
            Activity_FrontDoor.sPopToFrontDoor(this);
        });
    }
}
