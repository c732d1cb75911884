/*
 * Unlinks the email/password provider from the current Firebase user while a progress screen
 * shows. It finishes with RESULT_OK on success or RESULT_CANCELED on failure, then notifies
 * FirebaseAuthManager that the sign-in state may have changed.
 */
package com.lorririo.retro;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.lorririo.common.FirebaseAuthManager;
import com.lorririo.common.LifecycleLoggingActivity;

public class Authen_Email_Disconnect_Running extends LifecycleLoggingActivity
{
	static final private String TAG = "Activity_Email_Disconnect_Running";

	/** Set once the request is sent: neither a later onStart nor this screen re-created while it runs sends it again. */
	private boolean mRequestSent;
	
	@Override protected void onCreate(@Nullable final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mRequestSent = savedInstanceState != null;
		setContentView(R.layout.generic_running);
					
		TextView lTextView = findViewById(R.id.message);
		lTextView.setText("Disconnecting email\u2026");
		
	}

	@Override public void onStart()
	{
		super.onStart();
		if (mRequestSent) return;
		mRequestSent = true;
		
		final FirebaseAuth		lAuth = FirebaseAuth.getInstance();
		if (lAuth != null)
		{
			final Authen_Email_Disconnect_Running lRunningActivity = this;
			// Assumes a signed-in user; the unlink applies to that user.
			lAuth.getCurrentUser()
				.unlink(EmailAuthProvider.PROVIDER_ID)
				
				.addOnCompleteListener(task ->
		    {
		    		// A failure reports RESULT_CANCELED, the same code a back press gives, so the
		    		// caller cannot tell the two apart.
		    		lRunningActivity.setResult(task.isSuccessful() ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
		    		lRunningActivity.finish();
		    		
					// Notifies on both outcomes, after finishing.
					FirebaseAuthManager.sGet().notifyOfPossibleSigninChange(); 
		    }																										 
		 );
		}
		
	} // onStart()
}
