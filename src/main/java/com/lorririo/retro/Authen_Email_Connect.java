/*
 * Collects an email address and a password of at least 6 characters. Once both validate, it starts
 * Authen_Email_Connect_Running for a result to link that credential to the current user. The
 * returned code is mapped back onto the form: each failure code puts a message on the email
 * layout, and success calls Activity_FrontDoor.sPopToFrontDoor. On first creation the email is
 * prefilled from the "email" extra, and focus goes to the first empty field.
 */
package com.lorririo.retro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.firebase.ui.auth.util.ui.fieldvalidators.EmailFieldValidator;
import com.firebase.ui.auth.util.ui.fieldvalidators.PasswordFieldValidator;
import com.google.android.material.textfield.TextInputLayout;
import com.lorririo.common.LifecycleLoggingActivity;

public class Authen_Email_Connect extends LifecycleLoggingActivity
{
	static final private String TAG = "Authen_Email_Connect";

	/**
	 * Request code matched in onActivityResult to recognise the Running screen's reply.
	 */
	private static final int kRequestCode_Connecting = 100;
	
	private TextInputLayout mEmailLayout;
	private EditText mEmailEditText, mPasswordEditText;
	private EmailFieldValidator mEmailFieldValidator;
    private PasswordFieldValidator mPasswordFieldValidator;
	
	private void validateAndRegisterUser()
	{
        String email = mEmailEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();
        boolean emailValid = mEmailFieldValidator.validate(email);
        boolean passValid = mPasswordFieldValidator.validate(password);
        // Both validators have already run before this check, so both fields are validated even
        // when the email is invalid.
        if (emailValid && passValid)
        {
			Intent lNextIntent = new Intent(this, Authen_Email_Connect_Running.class);
			
			lNextIntent.putExtra("email", email);
			lNextIntent.putExtra("password", password);
			
			// Email and password reach the Running screen only through these intent extras.
			startActivityForResult(lNextIntent, kRequestCode_Connecting);
        }
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

    	switch (requestCode)
    	{
    	case kRequestCode_Connecting:
    		
    		switch (resultCode)
    		{
    		case Activity.RESULT_CANCELED:
                Log.v(TAG, "kRequestCode_Connecting, RESULT_CANCELED");
                break;

            // These cases use the Running screen's own codes (100 to 103), which differ from
            // RESULT_CANCELED (0) and RESULT_OK (-1).
            case Authen_Email_Connect_Running.kReturnCode_Failed:
                Log.v(TAG, "Authen_Email_SigningUp.kReturnCode_Failed");
                mEmailLayout.setError("Some error occurred");
                break;

            case Authen_Email_Connect_Running.kReturnCode_RecentLoginRequired:
                Log.v(TAG, "Authen_Email_Connect_Running.kReturnCode_RecentLoginRequired");
                mEmailLayout.setError("Recent login is required to connect email/password");
                break;

			case Authen_Email_Connect_Running.kReturnCode_EmailInUse:
                Log.v(TAG, "Authen_Email_Connect_Running.kReturnCode_EmailInUse");
                mEmailLayout.setError("The email address is already in use for another account");
                break;

            case Authen_Email_Connect_Running.kReturnCode_IsOkay:
                Log.v(TAG, "Authen_Email_Connect_Running.kReturnCode_IsOkay");
                Activity_FrontDoor.sPopToFrontDoor(this);
    			break;

            // Any other code, such as RESULT_OK, leaves the form unchanged.
            default:
            	break;
    		}
    		
    		break;
    	}
    }

	@Override protected void onCreate(@Nullable final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authen_email_connect);
				
		final View lButton_Create = findViewById(R.id.button_create);
		lButton_Create.setOnClickListener(button_Next ->	{validateAndRegisterUser();});
		Util_Authen.sShowHideOnKeyboardVisibilty(this, lButton_Create);

        final TextInputLayout emailInputLayout = findViewById(R.id.email_layout);
        mEmailEditText = findViewById(R.id.email);

		mEmailFieldValidator = new EmailFieldValidator(emailInputLayout);
		mEmailLayout = emailInputLayout;
		
		Util_Authen.sValidateOnFocusLoss(mEmailFieldValidator, mEmailEditText);
		Util_Authen.sFirstTextViewHandling(mEmailEditText);
		Util_Authen.sClearOnEditTextChange(emailInputLayout);
		
		final TextInputLayout passwordInputLayout = findViewById(R.id.password_layout);
        mPasswordEditText = findViewById(R.id.password);

        // Passwords shorter than 6 characters fail validation.
        mPasswordFieldValidator = new PasswordFieldValidator(passwordInputLayout, 6);
		
		Util_Authen.sValidateOnFocusLoss(mPasswordFieldValidator, mPasswordEditText);
		Util_Authen.sClearOnEditTextChange(passwordInputLayout);
		Util_Authen.sFinalTextViewHandling(mPasswordEditText, () -> {validateAndRegisterUser();});
		
		// Prefill and focus only on fresh creation; a restored instance keeps the user's text and
		// focus.
		if (savedInstanceState == null)
		{
			final String lEmail = getIntent().getStringExtra("email");
			
			EditText lFocusView = mEmailEditText;
			// With an email already supplied, focus skips to the password field.
			if (!TextUtils.isEmpty(lEmail))
			{
				mEmailEditText.setText(lEmail);
				lFocusView = mPasswordEditText;
			}
			
			Utils.sPostRequestFocus(lFocusView);
		}
		
	}
}
