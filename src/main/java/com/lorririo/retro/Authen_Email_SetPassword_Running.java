/*
 * Shows a progress screen while the current user's password is changed to the one in the
 * "password" extra. The request starts in onStart, and mRequestSent keeps it from being sent
 * twice. On completion the screen sets RESULT_OK or Utils.RESULT_FAILED, finishes, and tells
 * FirebaseAuthManager that the sign-in state may have changed; Authen_Email_SetPassword acts on
 * that result.
 */
package com.lorririo.retro;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.lorririo.common.CommonUtils;
import com.lorririo.common.FirebaseAuthManager;
import com.lorririo.common.LifecycleLoggingActivity;

public class Authen_Email_SetPassword_Running extends LifecycleLoggingActivity {

//////////////////////////////////////////////////////////////////////////////
// Contexts and coordination
    private static final String TAG = "Authen_Email_SetPassword_Running";

    /** Set once the request is sent: neither a later onStart nor this screen re-created while it runs sends it again. */
    private boolean mRequestSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means this is a re-creation after onStart already sent the request, so the
        // flag starts true and onStart skips sending.
        mRequestSent = savedInstanceState != null;
        setContentView(R.layout.generic_running);

        TextView messageTextView = findViewById(R.id.message);
        messageTextView.setText("Setting password…");
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mRequestSent) return;
        // Set before the request goes out, so even an onStart that comes before the completion
        // listener runs returns early.
        mRequestSent = true;

        // Find the named extras that were passed
        Intent intent = getIntent();
        String passedAlongPassword = intent.getStringExtra("password");

        // Authen_Email_SetPassword puts this extra on its launch, so a null here means the screen
        // was started some other way.
        CommonUtils.sAssert(passedAlongPassword != null);

        FirebaseAuth.getInstance().getCurrentUser()
                .updatePassword(passedAlongPassword)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        int returnCode;
                        if (task.isSuccessful()) {
                            returnCode = RESULT_OK;
                        }
                        else {
                            returnCode = Utils.RESULT_FAILED;
                        }
                        // setResult comes before finish; set afterwards, the caller would get
                        // RESULT_CANCELED instead.
                        setResult(returnCode);
                        finish();

                        // Runs on success and on failure alike, after the result is set.
                        FirebaseAuthManager.sGet().notifyOfPossibleSigninChange();
                    }
                });
    }
}
