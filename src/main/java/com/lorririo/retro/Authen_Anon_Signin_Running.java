/*
 * Shows a progress screen while signing in anonymously with Firebase Auth. On success it finishes
 * with RESULT_OK. On failure it opens an Activity_YesNo error message and finishes with
 * Utils.RESULT_FAILED. The request is sent once, from onStart.
 */
package com.lorririo.retro;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseAuth;
import com.lorririo.common.LifecycleLoggingActivity;

public class Authen_Anon_Signin_Running extends LifecycleLoggingActivity
{
	static final private String TAG = "Authen_Anon_Signin_Running";

	/** Set once the request is sent: neither a later onStart nor this screen re-created while it runs sends it again. */
	private boolean mRequestSent;

	
	@Override protected void onCreate(@Nullable final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mRequestSent = savedInstanceState != null;
		setContentView(R.layout.generic_running);
					
		TextView lTextView = findViewById(R.id.message);
		lTextView.setText("Signing in anonymousiy\u2026");
		
	}

	@Override public void onStart()
	{
		super.onStart();
		if (mRequestSent) return;
		mRequestSent = true;

		final Authen_Anon_Signin_Running lRunningActivity = this;
		FirebaseAuth
			.getInstance()
			.signInAnonymously()
			
			.addOnCompleteListener(task ->
		    {
		    		if (task.isSuccessful())
		    		{
		    			lRunningActivity.setResult(Activity.RESULT_OK);
		    		}
		    		else
		    		{
		    			Exception lException = task.getException();
		    			Log.e(TAG, "Failure, " + lException);
		    			
		    			String lErrorMsg = "Couldn't sign in anonymousiy";
		    		    // Only network failures get the extra hint; every other failure shows the
		    		    // generic message.
		    		    if (lException instanceof FirebaseNetworkException)
		    		    {
		    		    	lErrorMsg += ". Check your network connection";
		    		    }
		    		    
		    			// The message screen is started before this one finishes, so it stays up
		    			// after the progress screen closes.
		    			lRunningActivity.startActivity(Activity_YesNo.sMakeIntent(lRunningActivity, lErrorMsg, "OK"));
		    			// Failure result code
		    			lRunningActivity.setResult(Utils.RESULT_FAILED);

		    		}
		    			    		
		    		// Finishes on both paths, returning the result set just above to the caller.
		    		lRunningActivity.finish();
		    }																										 
		 );
	} // onStart()
}
