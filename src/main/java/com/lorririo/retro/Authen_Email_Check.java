/*
 * Asks for an email address and validates it, then starts Authen_Email_Check_Running for a result
 * to learn the address's sign-in methods. The returned "Providers" list decides the next screen.
 * An empty or missing list leads to sign-up, "password" to email sign-in and "google.com" to
 * Google sign-in. Anything else goes to an unsupported-provider screen that gets both the email
 * and the list. Cancelled and failed checks only log, leaving the user on this form.
 */
package com.lorririo.retro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.firebase.ui.auth.util.ui.fieldvalidators.EmailFieldValidator;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.lorririo.common.LifecycleLoggingActivity;

import java.util.ArrayList;

public class Authen_Email_Check extends LifecycleLoggingActivity
{
	static final private String TAG = "Authen_Email_Check";

	/**
	 * Request code that ties the Running screen's result back to the switch in onActivityResult.
	 */
	static final private int kRequestCode_CheckingEmail = 400;
	private TextInputLayout mEmailLayout;
	private EditText mEmailEditText;
	private EmailFieldValidator mEmailFieldValidator;
	
	private void validateAndProceed()
	{
		String email = mEmailEditText.getText().toString();
        // An invalid address starts nothing; the validator is bound to mEmailLayout.
        if (mEmailFieldValidator.validate(email))
		{
			Intent lRunningIntent = new Intent(this, Authen_Email_Check_Running.class);
			lRunningIntent.putExtra("email", email);
			
			startActivityForResult(lRunningIntent, kRequestCode_CheckingEmail);
		}
	}
	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Re-reads the address from the field rather than from the returned data, so the next
        // screen gets what is shown here.
        String email = mEmailEditText.getText().toString();

    	switch (requestCode)
    	{
    	case kRequestCode_CheckingEmail:
    		
    		switch (resultCode)
    		{
    		case Activity.RESULT_OK:
    			
        		// Relies on data being non-null for RESULT_OK, which Authen_Email_Check_Running
        		// supplies on success.
        		Bundle lBundle = data.getExtras();
        		ArrayList<String> lProviders = (lBundle == null)
        				? null
    					: lBundle.getStringArrayList("Providers");

    			// No registered sign-in methods means a new account, so the user goes to sign-up.
    			if ((lProviders == null) || lProviders.isEmpty())
    			{
    				Intent lNextIntent = new Intent(this, Authen_Email_SignUp.class);
    				lNextIntent.putExtra("email", email);
    				
    				startActivity(lNextIntent);
    			}
                else if (lProviders.contains("password"))
                {
            		// "password" wins over other providers: a list of ["google.com", "password"]
            		// goes to email sign-in, not Google.
            		Intent lNextIntent = new Intent(this, Authen_Email_SignIn.class);
    				lNextIntent.putExtra("email", email);
    				
    				startActivity(lNextIntent);
                }
                else
                {
                	if (lProviders.contains("google.com") && (FirebaseAuth.getInstance() != null))
                	{
            			Intent lNextIntent = new Intent(this, Authen_Google.class);
            			
            			startActivity(lNextIntent);
                	}
                	else
                	{	                		
                		// The account only uses providers not handled here
    					Intent nextIntent = new Intent(this, Authen_Email_UnsupportedProvider.class);
    					
    					nextIntent.putExtra("email", email);
    					nextIntent.putExtra("providers", lProviders);
    					startActivity(nextIntent);
                	}
    				
                }
    			break;
    			
    		case Activity.RESULT_CANCELED:
                Log.v(TAG, "kRequestCode_CheckingEmail, RESULT_CANCELED");
                break;
                
    		// The Running screen has already shown its own error message, so only a log line is
    		// needed here.
    		case Utils.RESULT_FAILED: // Failure result code from Authen_Email_Check_Running
                Log.v(TAG, "kRequestCode_CheckingEmail, RESULT_FAILED");
                break;
    			
    		} // Switch result Code

    		break;
    	} // Switch request Code
    }
	
	@Override protected void onCreate(@Nullable final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authen_email_check);
				
		final View lButton_Next = findViewById(R.id.button_next);
		lButton_Next.setOnClickListener(button_Next ->	{validateAndProceed();});
		Util_Authen.sShowHideOnKeyboardVisibilty(this, lButton_Next);

		mEmailEditText = findViewById(R.id.email);
        mEmailLayout = findViewById(R.id.email_layout);
		mEmailFieldValidator = new EmailFieldValidator(mEmailLayout);
		
		Util_Authen.sValidateOnFocusLoss(mEmailFieldValidator, mEmailEditText);
		// Submitting from the keyboard runs the same validation and launch as the Next button.
		Util_Authen.sFirstAndFinalTextViewHandling
		(
			mEmailEditText, () -> {validateAndProceed();}
		);
		
		Util_Authen.sClearOnEditTextChange(mEmailLayout);

		Utils.sPostRequestFocus(mEmailEditText);
	}
}
