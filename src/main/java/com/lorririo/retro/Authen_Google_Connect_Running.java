/*
 * Links a Google credential to the currently signed-in Firebase user behind a progress screen.
 * onStart sends the link request at most once, reading the AuthCredential stored under the
 * "Credential" extra. When it completes, the listener either sets RESULT_OK or starts a message
 * screen describing the failure. It then finishes and tells FirebaseAuthManager that the sign-in
 * state may have changed.
 */
package com.lorririo.retro;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.lorririo.common.CommonUtils;
import com.lorririo.common.FirebaseAuthManager;
import com.lorririo.common.LifecycleLoggingActivity;

public class Authen_Google_Connect_Running extends LifecycleLoggingActivity {
  private static final String TAG = "Authen_Google_Connect_Running";

  /** Set once the request is sent: neither a later onStart nor this screen re-created while it runs sends it again. */
  private boolean mRequestSent;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mRequestSent = savedInstanceState != null;

    setContentView(R.layout.generic_running);

    TextView txt = findViewById(R.id.message);
    txt.setText("Connecting Google…");
  }

  @Override
  public void onStart() {
    super.onStart();
    if (mRequestSent) return;
    mRequestSent = true;

    AuthCredential
        credential = getIntent().getExtras().getParcelable("Credential");
    // The caller must pass the credential; a null one fails the assertion.
    CommonUtils.sAssert(credential != null);

    FirebaseAuth auth = FirebaseAuth.getInstance();
    if (auth != null) {
      // getCurrentUser is not null-checked, so a user must be signed in before this screen starts.
      auth.getCurrentUser().linkWithCredential(credential).addOnCompleteListener(task -> {
        if (task.isSuccessful()) {
          setResult(Activity.RESULT_OK);
        } else {
          Exception e = task.getException();
          String errorMessage;
          // A collision means the Google account is already linked to a different user and gets
          // its own wording; all other failures get a generic one.
          if (e instanceof FirebaseAuthUserCollisionException) {
            errorMessage = "That Google account is already associated with another Argon account";
          } else {
            errorMessage = "Couldn't connect that Google account";
          }
          startActivity(Activity_YesNo.sMakeIntent(this, errorMessage, "OK"));
        }

        // On failure no result is set, so the caller sees the default RESULT_CANCELED.
        finish();
        FirebaseAuthManager.sGet().notifyOfPossibleSigninChange();
      });
    } else {
      finish();
    }
  }

}
