/*
 * Shows a progress screen and signs in with the "email" and "password" extras each time onStart
 * runs. On success it returns RESULT_OK; on a FirebaseNetworkException it opens a message screen
 * through Activity_YesNo and returns kReturnCode_Failed_NetworkProblem; any other failure returns
 * Utils.RESULT_FAILED. Authen_Email_SignIn maps these codes onto its password field.
 */
package com.lorririo.retro;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseAuth;
import com.lorririo.common.LifecycleLoggingActivity;

public class Authen_Email_SignIn_Running extends LifecycleLoggingActivity {
    private static final String TAG = "Authen_Email_SignIn_Running";

//////////////////////////////////////////////////////////////////////////////
// #Constants and granular classes

    /** Unusual return: show pop up, come back but no result dialog */
    static public final int kReturnCode_Failed_NetworkProblem = 101;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_running);

        TextView messageTextView = findViewById(R.id.message);
        messageTextView.setText(R.string.fui_progress_dialog_signing_in);
    }

    @Override
    public void onStart() {
        super.onStart();

        final String email = getIntent().getStringExtra("email");
        final String password = getIntent().getStringExtra("password");

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        firebaseAuth
            .signInWithEmailAndPassword(email, password)
            .addOnCompleteListener((task)-> {
                int returnCode;
                if (task.isSuccessful()) {
                    returnCode = RESULT_OK;
                }
                else {
                    Exception e = task.getException();
                    // Every failure is logged before a return code is chosen.
                    Log.e(TAG, "Failure, " + e);
                    if (e instanceof FirebaseNetworkException) {
                        // The message screen is started from here just before this screen
                        // finishes, so it shows on top of the caller; the caller then only clears
                        // its password error.
                        startActivity(Activity_YesNo.sMakeIntent(Authen_Email_SignIn_Running.this,
                                "Couldn't sign in. Check your network connection", "OK"));
                        returnCode = kReturnCode_Failed_NetworkProblem;
                    }
                    else {
                        returnCode = Utils.RESULT_FAILED;
                    }
                }
                // Set before finish so the caller's onActivityResult receives the code.
                setResult(returnCode);
                finish();
            });
    }


}
