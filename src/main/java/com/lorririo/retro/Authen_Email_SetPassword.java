/*
 * Takes a new password of at least six characters, checked by a FirebaseUI password validator, and
 * passes it in the "password" extra to Authen_Email_SetPassword_Running, which applies it to the
 * current user. The heading names the address from this screen's "email" extra, with that address
 * bold. Success or cancel from the running screen finishes this one; Utils.RESULT_FAILED keeps it
 * open with an error on the password field so the user can retry. The done button and the Enter
 * key both go through validateAndSetPassword.
 */
package com.lorririo.retro;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.firebase.ui.auth.util.ui.fieldvalidators.PasswordFieldValidator;
import com.google.android.material.textfield.TextInputLayout;
import com.lorririo.common.LifecycleLoggingActivity;

public class Authen_Email_SetPassword extends LifecycleLoggingActivity {

//////////////////////////////////////////////////////////////////////////////
// Contexts and coordination
    private static final String TAG = "Authen_Email_SetPassword";

    private static final int kRequestCode_SetPassword = 500;

//////////////////////////////////////////////////////////////////////////////
// Elements
    private EditText mPasswordEditText;
    private TextInputLayout mPasswordLayout;
    private PasswordFieldValidator mPasswordFieldValidator;

/**
 * Returns the "email" extra, or a placeholder address when none was passed, so the heading always
 * has a non-null string to format and mark; the address is used only for display here.
 */
private String pGetEmail() {
    String result;
    Intent intent = getIntent();
    result = intent.getStringExtra("email");

    if (result == null) {
        result = "didnt_pass_an_email@example.com";
    }
    return result;
}

//////////////////////////////////////////////////////////////////////////////

    private void validateAndSetPassword() {
        // Use temporary variables until validators succeed
        String password = mPasswordEditText.getText().toString();
        // A password that fails validation launches nothing; only a passing one is sent on as the
        // "password" extra.
        boolean passwordValid = mPasswordFieldValidator.validate(password);

        if (passwordValid) {
            Intent launch = new Intent(Authen_Email_SetPassword.this, Authen_Email_SetPassword_Running.class);
            launch.putExtra("password", password);

            Authen_Email_SetPassword.this.startActivityForResult(launch, kRequestCode_SetPassword);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case kRequestCode_SetPassword:

                // RESULT_OK and RESULT_CANCELED both finish this screen; only Utils.RESULT_FAILED
                // keeps it open, and any other code is ignored.
                switch (resultCode) {
                    case RESULT_OK:
                        Log.v(TAG, "kRequestCode_SetPassword, RESULT_OK");
                        finish();
                        break;
                    case RESULT_CANCELED:
                        Log.v(TAG, "kRequestCode_SetPassword, RESULT_CANCELED");
                        finish();
                        break;
                    case Utils.RESULT_FAILED:
                        /* Bummer, error. */
                        Log.v(TAG, "kRequestCode_SetPassword, RESULT_FAILED");
                        // The typed password stays in the field, so the user can adjust it and
                        // press done again.
                        mPasswordLayout.setError("Something failed");
                        break;
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.authen_email_setpassword);

        /* Setup the Done button */
        View doneButton = findViewById(R.id.button_done);
        doneButton.setOnClickListener((v) -> { validateAndSetPassword(); });

        Util_Authen.sShowHideOnKeyboardVisibilty(this, doneButton);


        /* Setup password input */
        mPasswordEditText = findViewById(R.id.password);
        TextInputLayout passwordLayout = findViewById(R.id.password_layout);
        mPasswordLayout = passwordLayout;
        // Minimum length handed to the validator: for example "abc12" (5 characters) fails and
        // nothing is launched, while "abc123" (6) passes.
        int kMinimumChars = 6;
        mPasswordFieldValidator = new PasswordFieldValidator(passwordLayout, kMinimumChars);

        /* No autofill */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // setImportantForAutofill exists only from API 26 (O), so older devices skip turning
            // autofill off.
            mPasswordEditText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }
        Util_Authen.sValidateOnFocusLoss(mPasswordFieldValidator, mPasswordEditText);


        // On press Enter in the textView, trigger same as a click of the done button
        Util_Authen.sFirstAndFinalTextViewHandling(mPasswordEditText, () -> validateAndSetPassword());

        Util_Authen.sClearOnEditTextChange(mPasswordLayout);

        // The prompt is the string resource formatted with the address, and the same address is
        // passed along as the text to mark inside it.
        String passedAlongEmail = pGetEmail();
        String prompt = getString(R.string.enter_new_password, passedAlongEmail);

        SpannableStringBuilder rolledUp = new SpannableStringBuilder(prompt);
        Utils.sBoldAllOccurencesOfText(rolledUp, prompt, passedAlongEmail);
        TextView maintext = findViewById(R.id.heading);
        maintext.setText(rolledUp);

        Utils.sPostRequestFocus(mPasswordEditText);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Focus is requested on the password field again at each pause, as well as at the end of
        // onCreate.
        Utils.sPostRequestFocus(mPasswordEditText);
    }

}
