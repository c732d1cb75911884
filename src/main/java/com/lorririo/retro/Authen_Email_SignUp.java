/*
 * Creates an account from a typed email and a password of at least six characters, both checked by
 * FirebaseUI validators, by handing them to Authen_Email_SignUp_Running. Its kReturnCode_IsOkay
 * result sends the user to the front door, kReturnCode_EmailInUse puts an error on the email
 * field, and cancel or kReturnCode_Failed leave the screen unchanged. An "email" extra, when
 * non-empty, prefills the address on first creation and moves focus to the password field.
 */
package com.lorririo.retro;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.firebase.ui.auth.util.ui.fieldvalidators.EmailFieldValidator;
import com.firebase.ui.auth.util.ui.fieldvalidators.PasswordFieldValidator;
import com.google.android.material.textfield.TextInputLayout;
import com.lorririo.common.LifecycleLoggingActivity;

/** Creates an account from an email address and a password. */
public class Authen_Email_SignUp extends LifecycleLoggingActivity {
    private static final String TAG = "Authen_Email_Signup";

    /**
     * Checked only by this activity's onActivityResult.
     */
    private static final int kRequestCode_SigningUp = 100;

//////////////////////////////////////////////////////////////////////////////
// The elements: email and password

    private TextInputLayout mEmailLayout;
    private EditText mEmailEditText;
    private EmailFieldValidator mEmailFieldValidator;

    private EditText mPasswordEditText;
    private PasswordFieldValidator mPasswordFieldValidator;


    private void validateAndRegisterUser() {
        // Use temporary variables until validators succeed
        String email = mEmailEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();

        // Both validators run even when the email already fails, so one press checks both fields;
        // combining the two calls with && directly would skip the password check whenever the
        // email is invalid.
        boolean emailValid = mEmailFieldValidator.validate(email);
        boolean passwordValid = mPasswordFieldValidator.validate(password);

        // Only when both pass is the running screen launched; otherwise nothing is sent.
        if (emailValid && passwordValid) {
            /* Open the Running activity. */
            Intent intent = new Intent(this, Authen_Email_SignUp_Running.class);
            intent.putExtra("email", email);
            intent.putExtra("password", password);
            startActivityForResult(intent, kRequestCode_SigningUp);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case kRequestCode_SigningUp:
                switch (resultCode) {
                    // The result codes here are defined by Authen_Email_SignUp_Running rather than
                    // the standard RESULT_OK.
                    case Authen_Email_SignUp_Running.kReturnCode_IsOkay:
                        Log.v(TAG, "Authen_Email_SigningUp.kReturnCode_IsOkay");
                        Activity_FrontDoor.sPopToFrontDoor(this);
                        break;
                    case RESULT_CANCELED:
                        Log.v(TAG, "kRequestCode_SigningUp, RESULT_CANCELED");
                        break;
                    case Authen_Email_SignUp_Running.kReturnCode_Failed:
                        // Logged only; no field error is set for this case.
                        Log.v(TAG, "Authen_Email_SigningUp.kReturnCode_Failed");
                        break;
                    case Authen_Email_SignUp_Running.kReturnCode_EmailInUse:
                        Log.v(TAG, "Authen_Email_SigningUp.kReturnCode_EmailInUse");
                        // The address stays in the field so the user can change it and press
                        // create again.
                        mEmailLayout.setError(getString(R.string.fui_email_account_creation_error));
                        break;
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authen_email_signup);

        /* Setup the Create button */
        View createButton = findViewById(R.id.button_create);
        createButton.setOnClickListener((v) -> { validateAndRegisterUser(); });

        /** Animate hide/show in concert with the onscreen keyboard's showing. */
        Util_Authen.sShowHideOnKeyboardVisibilty(this, createButton);


        mEmailEditText = findViewById(R.id.email);
        TextInputLayout emailInput = findViewById(R.id.email_layout);
        mEmailLayout = emailInput;
        mEmailFieldValidator = new EmailFieldValidator(emailInput);


        Util_Authen.sValidateOnFocusLoss(mEmailFieldValidator, mEmailEditText);
        // The email field is set up as the first field and the password field below as the final
        // one, whose Enter key runs validateAndRegisterUser just like the create button.
        Util_Authen.sFirstTextViewHandling(mEmailEditText);

        Util_Authen.sClearOnEditTextChange(mEmailLayout);

        // Do basic validation
        mPasswordEditText = findViewById(R.id.password);
        TextInputLayout passwordInput = findViewById(R.id.password_layout);
        // Same minimum as when setting a password: "abc12" (5 characters) fails, "abc123" (6)
        // passes.
        int kMinimumChars = 6;
        mPasswordFieldValidator = new PasswordFieldValidator(passwordInput, kMinimumChars);

        Util_Authen.sValidateOnFocusLoss(mPasswordFieldValidator, mPasswordEditText);

        Util_Authen.sClearOnEditTextChange(passwordInput);
        Util_Authen.sFinalTextViewHandling(mPasswordEditText, () -> validateAndRegisterUser());


        /* On first creation, fill in the email passed along */
        if (savedInstanceState == null) {
            // Only on first creation; on re-creation the fields restore their own text and focus
            // is not moved.
            Intent intent = getIntent();
            String emailPassedAlong = intent.getStringExtra("email");
            if (!TextUtils.isEmpty(emailPassedAlong)) {
                mEmailEditText.setText(emailPassedAlong);
                Utils.sPostRequestFocus(mPasswordEditText);
            } else {
                Utils.sPostRequestFocus(mEmailEditText);
            }
        }
    }

}
