/*
 * Runs one email-and-password account creation with Firebase Auth behind a progress screen, then
 * finishes with a result code for the caller. onCreate shows the message and uses the saved state
 * to decide whether the request already went out. onStart sends it at most once, reading the email
 * and password from the launching intent, and the completion listener maps the outcome to one of
 * the three return codes.
 */
package com.lorririo.retro;

import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.lorririo.common.LifecycleLoggingActivity;

public class Authen_Email_SignUp_Running extends LifecycleLoggingActivity {
  private static final String TAG = "Authen_Email_SignUp_Running";

  /** Set once the request is sent: neither a later onStart nor this screen re-created while it runs sends it again. */
  private boolean mRequestSent;

  /**
   * Result codes passed to setResult for the caller to read. A collision exception, raised when
   * the email already has an account, gets its own code; every other failure shares
   * kReturnCode_Failed.
   */
  public static final int kReturnCode_IsOkay = 100;
  public static final int kReturnCode_Failed = 101;
  public static final int kReturnCode_EmailInUse = 102;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mRequestSent = savedInstanceState != null;

    setContentView(R.layout.generic_running);

    TextView txt = findViewById(R.id.message);
    txt.setText(R.string.fui_progress_dialog_signing_up);

  }

  @Override
  public void onStart() {
    super.onStart();
    if (mRequestSent) return;
    mRequestSent = true;

    String email = getIntent().getStringExtra("email");
    String password = getIntent().getStringExtra("password");

    FirebaseAuth.getInstance().createUserWithEmailAndPassword(email,password)
        .addOnCompleteListener(task -> {
          int resultCode;
          if (task.isSuccessful()) {
            resultCode = kReturnCode_IsOkay;
          } else {
            Exception e = task.getException();
            if (e instanceof FirebaseAuthUserCollisionException) {
              resultCode = kReturnCode_EmailInUse;
            } else {
              resultCode = kReturnCode_Failed;
            }
          }

          // The screen stays up until the task completes, and setResult comes before finish so the
          // code reaches the caller.
          setResult(resultCode);
          finish();
        });
  }

}
