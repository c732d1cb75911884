/*
 * Lets the current user enter a new email address, checked by a FirebaseUI email validator, and
 * hands it in the "email" extra to Authen_Email_Set_Running, which applies the change. The heading
 * is built from the address in this screen's own "email" extra, with that address bold. The
 * running screen's result decides what happens next: success or cancel finishes this screen, while
 * Utils.RESULT_FAILED keeps it open and marks the field with an error. Autofill is turned off for
 * the field on API 26 and up.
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

import com.firebase.ui.auth.util.ui.fieldvalidators.EmailFieldValidator;
import com.google.android.material.textfield.TextInputLayout;
import com.lorririo.common.LifecycleLoggingActivity;

public class Authen_Email_Set extends LifecycleLoggingActivity {

//////////////////////////////////////////////////////////////////////////////
// Contexts and coordination
    private static final String TAG = "Authen_Email_Set";

    /**
     * Checked only by this activity's onActivityResult, so the same value used by other screens
     * for their own launches does not clash.
     */
    private static final int kRequestCode_Set = 500;

//////////////////////////////////////////////////////////////////////////////
// Elements
private EditText mEmailEditText;
private TextInputLayout mEmailLayout;
private EmailFieldValidator mEmailFieldValidator;

/**
 * Falls back to a placeholder address when no extra was passed, so the prompt formatting and
 * bolding below get a non-null string; that placeholder then appears in the heading.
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

    private void validateAndSet() {
        // Use temporary variables until validators succeed
        String email = mEmailEditText.getText().toString();
        // The typed text is checked against the validator first; a failing address launches
        // nothing and the user stays on this screen.
        boolean emailValid = mEmailFieldValidator.validate(email);

        if (emailValid) {
            Intent launch = new Intent(Authen_Email_Set.this, Authen_Email_Set_Running.class);
            launch.putExtra("email", email);

            Authen_Email_Set.this.startActivityForResult(launch, kRequestCode_Set);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case kRequestCode_Set:

                // Cancel is treated like success: both finish this screen, so only
                // Utils.RESULT_FAILED keeps the user here. Any result code not listed falls
                // through and leaves the screen as it is.
                switch (resultCode) {
                    case RESULT_OK:
                        Log.v(TAG, "kRequestCode_Set, RESULT_OK");
                        finish();
                        break;
                    case RESULT_CANCELED:
                        Log.v(TAG, "kRequestCode_Set, RESULT_CANCELED");
                        finish();
                        break;
                    case Utils.RESULT_FAILED:
                        /* Bummer, error. */
                        Log.v(TAG, "kRequestCode_Set, RESULT_FAILED");
                        // The error goes on the layout, and the typed address stays in the field
                        // so the user can retry without retyping.
                        mEmailLayout.setError("Something failed");
                        break;
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.authen_email_set);

        /* Setup the Done button */
        View doneButton = findViewById(R.id.button_done);
        doneButton.setOnClickListener((v) -> { validateAndSet(); });

        Util_Authen.sShowHideOnKeyboardVisibilty(this, doneButton);


        /* Setup email input */
        mEmailEditText = findViewById(R.id.email);
        TextInputLayout emailLayout = findViewById(R.id.email_layout);
        mEmailLayout = emailLayout;
        mEmailFieldValidator = new EmailFieldValidator(emailLayout);

        /* No autofill */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // setImportantForAutofill exists only from API 26 (O), hence the version check; older
            // devices skip this step.
            mEmailEditText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }

        Util_Authen.sValidateOnFocusLoss(mEmailFieldValidator, mEmailEditText);


        // On press Enter in the textView, trigger same as a click of the done button
        Util_Authen.sFirstAndFinalTextViewHandling(mEmailEditText, () -> validateAndSet());

        Util_Authen.sClearOnEditTextChange(mEmailLayout);

        String passedAlongEmail = pGetEmail();
        String prompt = getString(R.string.enter_new_email, passedAlongEmail);

        SpannableStringBuilder rolledUp = new SpannableStringBuilder(prompt);
        Utils.sBoldAllOccurencesOfText(rolledUp, prompt, passedAlongEmail);
        TextView maintext = findViewById(R.id.heading);
        maintext.setText(rolledUp);

        Utils.sPostRequestFocus(mEmailEditText);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Focus is requested on the field again at each pause, as well as at the end of onCreate.
        Utils.sPostRequestFocus(mEmailEditText);
    }

}
