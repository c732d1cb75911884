/*
 * Unlinks the Google provider from the currently signed-in Firebase user behind a progress screen.
 * onStart sends the request at most once. When it completes, the screen sets RESULT_OK only on
 * success, finishes, and notifies FirebaseAuthManager that the sign-in state may have changed. A
 * failure shows no message and leaves the caller with RESULT_CANCELED.
 */
package com.lorririo.retro;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.lorririo.common.FirebaseAuthManager;
import com.lorririo.common.LifecycleLoggingActivity;

public class Authen_Google_Disconnect_Running extends LifecycleLoggingActivity {
  private static final String TAG = "Activity_Google_Disconnect_Running";

  /** Set once the request is sent: neither a later onStart nor this screen re-created while it runs sends it again. */
  private boolean mRequestSent;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mRequestSent = savedInstanceState != null;

    setContentView(R.layout.generic_running);

    TextView txt = findViewById(R.id.message);
    txt.setText("Disconnecting Google…");
  }

  @Override
  public void onStart() {
    super.onStart();
    if (mRequestSent) return;
    mRequestSent = true;

    FirebaseAuth auth = FirebaseAuth.getInstance();
    if (auth != null) {
      // Requires a signed-in user, since getCurrentUser is not null-checked.
      auth.getCurrentUser().unlink(GoogleAuthProvider.PROVIDER_ID).addOnCompleteListener(task -> {
        if (task.isSuccessful()) {
          setResult(Activity.RESULT_OK);
        }

        finish();
        FirebaseAuthManager.sGet().notifyOfPossibleSigninChange();
      });
    }
  }

}
