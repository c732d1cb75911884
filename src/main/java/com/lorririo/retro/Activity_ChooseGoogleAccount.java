/*
 * Lets the user pick a Google account that grants its email and read-only Google Drive access,
 * then passes that email to GoogleDriveManager and closes. onCreate starts the account picker, and
 * onActivityResult receives its answer.
 */
package com.lorririo.retro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.lorririo.common.LifecycleLoggingActivity;

public class Activity_ChooseGoogleAccount extends LifecycleLoggingActivity {
    private static final String TAG = "A_ChooseGoogleAccount";
    /**
     * Tags the picker launch so onActivityResult can pick out its result. Only this screen starts
     * activities for a result, so the value only has to match itself.
     */
    private static final int kRequestCode_ChooseGoogleAccount = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes go only to the superclass and leave the screen open.
        // The picker's result closes the screen whether an account was chosen or not.
        if (requestCode == kRequestCode_ChooseGoogleAccount) {
            Log.v(TAG, "kRequestCode_ChooseGoogleAccount");
            if (resultCode == Activity.RESULT_OK) {
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult();
                GoogleDriveManager.sGet().setAccountName(account.getEmail());
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_google_account);

        // The email that is asked for here becomes the account name, and the scope asks for
        // read-only Drive access.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.readonly"))
                .build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, gso);
        try {
            // Signing out clears the account chosen last time, so the picker asks again. Any
            // exception thrown here is only logged.
            googleSignInClient.signOut();
        } catch (Exception e) {
            Log.v(TAG, e.toString());
        }
        // Re-created while the picker shows, this screen gets the picker's result and starts none again.
        if (savedInstanceState == null)
            startActivityForResult(googleSignInClient.getSignInIntent(), kRequestCode_ChooseGoogleAccount);
    }
}
