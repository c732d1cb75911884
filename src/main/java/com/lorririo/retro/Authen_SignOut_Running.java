/*
 * Signs the user out and waits on a progress screen until FirebaseAuthManager reports a sign-in
 * change, then finishes and returns to the front door. The listener is registered in onStart and
 * removed in onStop.
 */
package com.lorririo.retro;

import android.os.Bundle;

import com.lorririo.common.FirebaseAuthManager;
import com.lorririo.common.LifecycleLoggingActivity;

public class Authen_SignOut_Running extends LifecycleLoggingActivity implements FirebaseAuthManager.SignedInListener {
  private static final String TAG = "Activity_SignOut_During";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_signout_during);
  }

  @Override
  public void onStart() {
    super.onStart();

    // The listener is registered before sSignout so a change reported during sign-out is not
    // missed. If registration returns false, the screen moves on at once instead of waiting, and
    // the sign-out still runs.
    if (!FirebaseAuthManager.sGet().addSignedInListener(this)) pMoveOn();

    FirebaseAuthManager.sSignout();
  }

  @Override
  public void onStop() {
    FirebaseAuthManager.sGet().removeSignedInListener(this);
    super.onStop();
  }

  void pMoveOn() {
    // isFinishing keeps this from running twice, for example when registration fails and a
    // callback also arrives.
    if (!isFinishing()) {
      finish();

      Activity_FrontDoor.sPopToFrontDoor(this);
    }
  }

  @Override
  public void signedInMayHaveChanged() {
    pMoveOn();
  }
}
