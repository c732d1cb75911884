package com.lorririo.retro;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.lorririo.common.LifecycleLoggingActivity;

/** Sends the password reset email; the caller shows the email-sent popup. */
public class Authen_Email_RecoverPassword_Running extends LifecycleLoggingActivity {
    private static final String TAG = "Authen_Email_RecoverPassword_Running";

    /** Set once the request is sent: neither a later onStart nor this screen re-created while it runs sends it again. */
    private boolean mRequestSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequestSent = savedInstanceState != null;
        setContentView(R.layout.generic_running);
        TextView messageTextView = findViewById(R.id.message);
        messageTextView.setText(R.string.fui_title_recover_password_activity);
    }

    /**
     * The request starts in onStart, after the layout from onCreate is showing.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mRequestSent) return;
        mRequestSent = true;

        // Find the named extras that were passed
        Intent intent = getIntent();
        String passedAlongEmail = intent.getStringExtra("email");

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        firebaseAuth.sendPasswordResetEmail(passedAlongEmail)
            .addOnCompleteListener((task) ->
            {
                /* caller still has to show email was sent */
                if (task.isSuccessful()) {
                    setResult(RESULT_OK);
                }
                finish();
            });
    }

}
