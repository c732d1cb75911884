/*
 * Asks Firebase Auth which sign-in methods are registered for the "email" extra while showing a
 * progress screen. On success the methods go back to the caller as a "Providers" string ArrayList
 * with RESULT_OK. On failure it shows an error message and returns Utils.RESULT_FAILED. It
 * finishes in both cases.
 */
package com.lorririo.retro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.SignInMethodQueryResult;
import com.lorririo.common.LifecycleLoggingActivity;

import java.util.ArrayList;
import java.util.List;

public class Authen_Email_Check_Running extends LifecycleLoggingActivity
{
	static final private String TAG = "Authen_Email_Check_Running";

	@Override protected void onCreate(@Nullable final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_running);
		
		final TextView 	lTextView = findViewById(R.id.message);
		lTextView.setText(R.string.fui_progress_dialog_checking_accounts);
	}
	
	@Override public void onStart()
	{
		// No sent flag guards this method, so every onStart issues a fresh query, and each
		// completion calls setResult and finish.
		super.onStart();

		final  String email = getIntent().getStringExtra("email"); 

		final Authen_Email_Check_Running lRunningActivity = this;
		FirebaseAuth
			.getInstance()
			.fetchSignInMethodsForEmail(email)
			.addOnCompleteListener(task ->
		    {
		    		if (task.isSuccessful())
		    		{
		    			SignInMethodQueryResult result = task.getResult();
		    			List<String> providers = result.getSignInMethods();
		    			
		    			Intent intent = new Intent();
		    			
		    			// Copied into an ArrayList because putStringArrayListExtra accepts only
		    			// that type.
		    			ArrayList<String> arrayListSignInMethods = new ArrayList<>(providers);
		    			intent.putStringArrayListExtra("Providers", arrayListSignInMethods);
		    			
		    			lRunningActivity.setResult(Activity.RESULT_OK, intent);
		    		}
		    		else
		    		{
		    			Exception lException = task.getException();
		    			Log.e(TAG, "Failure, " + lException);

		    			String lErrorMsg = "Couldn't verify the email status";
		    		    // Network failures get an extra hint; other failures keep the generic
		    		    // message.
		    		    if (lException instanceof FirebaseNetworkException)
		    		    {
		    		    	lErrorMsg += ". Check your network connection";
		    		    }
		    		    
		    			lRunningActivity.startActivity(Activity_YesNo.sMakeIntent(lRunningActivity, lErrorMsg, "OK"));
		    			// Failure result code
		    			lRunningActivity.setResult(Utils.RESULT_FAILED);

		    		}
		    			    		
		    		lRunningActivity.finish();
		    }																										 
		 );
	}
}
