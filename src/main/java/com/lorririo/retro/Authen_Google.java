/*
 * Signs the user into Firebase Auth with a Google account. onCreate builds sign-in options that
 * ask for the email and an ID token for the web client ID, signs the client out of any earlier
 * Google account, and launches the account picker on first creation only. onActivityResult passes
 * the picked account's ID token to handleSignInResult, which exchanges it for a Firebase
 * credential. On success it goes to the front door; on failure it shows a message screen and
 * finishes. A cancelled picker finishes this screen, first showing a message when the cause was a
 * network error.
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
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.lorririo.common.LifecycleLoggingActivity;

public class Authen_Google extends LifecycleLoggingActivity {
  private static final String TAG = "Authen_Google";

  private static final int kRequestCode_GoogleSign = 100;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.authen_google);

    GoogleSignInOptions.Builder
        builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
    builder.requestEmail();
    // Without requesting the ID token, getIdToken returns null and handleSignInResult does
    // nothing.
    builder.requestIdToken(getString(R.string.default_web_client_id));

    GoogleSignInClient client = GoogleSignIn.getClient(this, builder.build());

    // signOut returns a task that is not awaited; only an exception thrown by the call itself is
    // caught and logged.
    try {
      client.signOut();
    }
    catch (final Exception e)
    {
      Log.v(TAG, e.toString());
    }

    // Re-created while the picker shows, this screen gets the picker's result and starts none again.
    if (savedInstanceState == null)
      startActivityForResult(client.getSignInIntent(), kRequestCode_GoogleSign);
  }

  /**
   * Exchanges a Google ID token for a Firebase credential; the second argument is the access
   * token, which is not used here. A null token ends the flow with nothing shown and this screen
   * still open.
   */
  private void handleSignInResult(String idToken) {
    if (idToken == null) {
      return;
    }

    AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);

    FirebaseAuth
        auth = FirebaseAuth.getInstance();
    Task task =
        auth.signInWithCredential(credential);
    task.addOnCompleteListener(task2 -> {
      if (task2.isSuccessful()) {
        // On success the front door is shown; this screen is not finished here.
        Activity_FrontDoor.sPopToFrontDoor(Authen_Google.this);
      } else {
        Log.v(TAG, "Couldn't signInWithCredential");

        // When the task carries an exception its text is appended after ".\n", for example
        // "Couldn't sign in with Google.\n" plus the message; otherwise a network hint is added.
        String toDisplay = "Couldn't sign in with Google";
        Exception e = task.getException();
        if (e != null) {
          toDisplay += ".\n";
          toDisplay += e.getMessage();
          e.printStackTrace();
        } else {
          toDisplay += ". Check your network connection";
        }

        // The message screen is started before finish so it takes this screen's place.
        startActivity(Activity_YesNo.sMakeIntent(Authen_Google.this, toDisplay, "OK"));

        finish();
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == kRequestCode_GoogleSign) {
      Log.v(TAG, "kRequestCode_GoogleSign");

      // With RESULT_OK the intent carries the signed-in account, whose ID token starts the
      // Firebase sign-in.
      if (resultCode == Activity.RESULT_OK) {
        Task<GoogleSignInAccount>
            task = GoogleSignIn.getSignedInAccountFromIntent(data);
        GoogleSignInAccount account = task.getResult();
        handleSignInResult(account.getIdToken());
      } else  if (resultCode == Activity.RESULT_CANCELED) {
        Task<GoogleSignInAccount> task =
            GoogleSignIn.getSignedInAccountFromIntent(data);
        if (task != null) {
          Exception e = task.getException();
          Log.v(TAG,"RESULT_CANCELED, " + e);

          if (e instanceof ApiException) {
            ApiException aExc = (ApiException)e;
            int statusCode = aExc.getStatusCode();
            if (statusCode
                == CommonStatusCodes.NETWORK_ERROR) {
              startActivity(
                  Activity_YesNo.sMakeIntent(this,
                      "Couldn't sign in with Google. Check your network connection",
                      "OK"));
            }
          }
        }

        Log.v(TAG,"RESULT_CANCELED");

        finish();
      }
    }

    // Every request code reaches super, including this screen's own.
    super.onActivityResult(requestCode, resultCode, data);
  }
}
