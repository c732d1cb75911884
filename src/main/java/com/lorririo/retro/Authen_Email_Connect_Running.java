/*
 * Builds an email/password credential from the intent extras and links it to the current Firebase
 * user while a progress screen shows. It finishes with one of four result codes for the caller to
 * map, then notifies FirebaseAuthManager that the sign-in state may have changed. The request is
 * sent once, from onStart.
 */
package com.lorririo.retro;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.lorririo.common.FirebaseAuthManager;
import com.lorririo.common.LifecycleLoggingActivity;

public class Authen_Email_Connect_Running extends LifecycleLoggingActivity
{
	static final private String TAG = "Authen_Email_Connect_Running";

	/** Set once the request is sent: neither a later onStart nor this screen re-created while it runs sends it again. */
	private boolean mRequestSent;
	
	/**
	 * Codes start at 100, so the caller can tell them apart from RESULT_CANCELED (0) and RESULT_OK
	 * (-1).
	 */
	public static final int kReturnCode_IsOkay = 100;
	public static final int kReturnCode_Failed = 101;
	public static final int kReturnCode_EmailInUse = 102;
	public static final int kReturnCode_RecentLoginRequired = 103;

	@Override protected void onCreate(@Nullable final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mRequestSent = savedInstanceState != null;
		setContentView(R.layout.generic_running);
		
		final TextView 	lTextView = findViewById(R.id.message);
		lTextView.setText("Setting email/password");
	}

	@Override public void onStart()
	{
		super.onStart();
		if (mRequestSent) return;
		mRequestSent = true;

		final AuthCredential 	lCredential = EmailAuthProvider.getCredential(
			getIntent().getStringExtra("email"), getIntent().getStringExtra("password"));
		
		final FirebaseAuth		lAuth = FirebaseAuth.getInstance();
		// If no FirebaseAuth instance is available, the screen finishes without a result, so the
		// caller receives the default RESULT_CANCELED.
		if (lAuth != null)
		{
			final Authen_Email_Connect_Running lRunningActivity = this;
			// Assumes a user is already signed in; the credential is linked to that user.
			lAuth.getCurrentUser()
			 	.linkWithCredential(lCredential)
				
				.addOnCompleteListener(task ->
			    {
			    		// Chooses the code in order: success gives kReturnCode_IsOkay; otherwise a
			    		// user-collision exception gives kReturnCode_EmailInUse; a recent-login
			    		// exception gives kReturnCode_RecentLoginRequired; any other failure gives
			    		// kReturnCode_Failed.
			    		lRunningActivity.setResult(
			    			task.isSuccessful() ? kReturnCode_IsOkay :
			    				(task.getException() instanceof FirebaseAuthUserCollisionException) ?
			    					kReturnCode_EmailInUse :
			    					(task.getException() instanceof FirebaseAuthRecentLoginRequiredException) ?
				    					kReturnCode_RecentLoginRequired :
			    					kReturnCode_Failed
			    		);
			    		
			    		lRunningActivity.finish();
			    		
						// Notifies after finishing, on both success and failure.
						FirebaseAuthManager.sGet().notifyOfPossibleSigninChange(); 
			    }																										 
			 );
		}
		else
		{
			Log.v(TAG, "Can't link email on this platform");
			finish();
		}
		
	} // onStart()
}
