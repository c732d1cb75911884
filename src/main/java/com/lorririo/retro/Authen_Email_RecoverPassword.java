/*
 * Collects an email address, checks it with a FirebaseUI email validator and hands it in the
 * "email" extra to Authen_Email_RecoverPassword_Running, which does the sending. When that screen
 * comes back with RESULT_OK, a confirmation dialog naming the address is shown, and closing that
 * dialog ends this screen with RESULT_OK for whoever opened it. The field is prefilled from an
 * "email" extra on first creation only. The done button and the Enter key both go through
 * donePressed, so they behave the same.
 */
package com.lorririo.retro;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.firebase.ui.auth.util.ui.fieldvalidators.EmailFieldValidator;
import com.google.android.material.textfield.TextInputLayout;
import com.lorririo.common.LifecycleLoggingActivity;

/** Asks for an email address and has a password recovery email sent to it. */
public class Authen_Email_RecoverPassword extends LifecycleLoggingActivity {
    private static final String TAG = "Authen_Email_RecoverPassword";

    /* Request code for the running activity */
    private static final int kRequestCode_RecoverPassword = 500;

    private EditText mEmailEditText;
    /**
     * Bound to the email layout in onCreate; donePressed relies on it being set before the button
     * or the Enter key can reach it.
     */
    private EmailFieldValidator mEmailFieldValidator;

    /**
     * Launches the running screen only when the address passes validation; an invalid address
     * launches nothing and leaves the screen as it is. The outcome comes back through
     * onActivityResult under kRequestCode_RecoverPassword.
     */
    private void donePressed() {
        if (mEmailFieldValidator.validate(mEmailEditText.getText())) {
            /* Launch running indicator */
            Intent launch = new Intent(Authen_Email_RecoverPassword.this, Authen_Email_RecoverPassword_Running.class);
            launch.putExtra("email", mEmailEditText.getText().toString());

            Authen_Email_RecoverPassword.this.startActivityForResult(launch, kRequestCode_RecoverPassword);

        }
    }

    private void showEmailSentDialog(final String email) {

        // The OK button has no listener of its own and just dismisses the dialog, and back
        // dismisses it too, so closing the dialog by any of these runs the dismiss listener and
        // finishes this screen with RESULT_OK.
        new AlertDialog.Builder(this)
                .setTitle(R.string.fui_title_confirm_recover_password)
                .setMessage(getString(R.string.fui_confirm_recovery_body, email))
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Any other result, such as the running screen finishing without setting one
            // (RESULT_CANCELED), shows no dialog and leaves this screen open so the user can edit
            // the address and try again. The address in the dialog is read back from the field,
            // not from the returned Intent.
            case kRequestCode_RecoverPassword:
                // Once the running activity returns with the email sent, show the popup.
                if (resultCode == RESULT_OK)
                    showEmailSentDialog(mEmailEditText.getText().toString());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.authen_email_recoverpassword);

        View doneButton = findViewById(R.id.button_done);
        doneButton.setOnClickListener((v) -> { donePressed(); });

        Util_Authen.sShowHideOnKeyboardVisibilty(this, doneButton);


        // Do basic validation
        mEmailEditText = findViewById(R.id.email);
        TextInputLayout emailInput = findViewById(R.id.email_layout);

        mEmailFieldValidator = new EmailFieldValidator(emailInput);

        Util_Authen.sValidateOnFocusLoss(mEmailFieldValidator, mEmailEditText);


        // On press Enter in the textView, trigger same as a click of the done button
        Util_Authen.sFirstAndFinalTextViewHandling(mEmailEditText, () -> donePressed());

        Util_Authen.sClearOnEditTextChange(emailInput);
        Utils.sPostRequestFocus(doneButton);

        /* On first creation, fill in the email passed along. */
        if (savedInstanceState == null) {
            // Only on first creation: on re-creation the EditText restores its own text, and
            // reading the extra again would overwrite what the user typed.
            Intent intent = getIntent();
            String emailPassedAlong = intent.getStringExtra("email");
            // A missing extra leaves the field empty.
            if (emailPassedAlong != null) {
                mEmailEditText.setText(emailPassedAlong);
            }
        }
    }

}
