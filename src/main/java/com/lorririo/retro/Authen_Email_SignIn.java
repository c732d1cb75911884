/*
 * Asks for the password for an address given in the "email" extra and passes both to
 * Authen_Email_SignIn_Running. On RESULT_OK it returns to the front door through
 * Activity_FrontDoor.sPopToFrontDoor; a network failure clears the password error, any other
 * failure shows an invalid-password error, and cancel does nothing. A forgot-password link opens
 * Authen_Email_RecoverPassword with the same address without waiting for a result. The heading
 * shows the address in a welcome-back prompt.
 */
package com.lorririo.retro;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.lorririo.common.LifecycleLoggingActivity;

public class Authen_Email_SignIn extends LifecycleLoggingActivity {
    private static final String TAG = "Authen_Email_SignIn";

    /**
     * Checked only in this activity's onActivityResult.
     */
    private static final int kRequestCode_SigningIn = 400;

//////////////////////////////////////////////////////////////////////////////
// Elements
    private TextInputLayout mPasswordLayout;
    private EditText mPasswordEditText;

//////////////////////////////////////////////////////////////////////////////
    private void onForgotPasswordClicked() {
        // Open the RecoverPassword activity
        Intent launch = new Intent(Authen_Email_SignIn.this, Authen_Email_RecoverPassword.class);

        // The address is forwarded so the recovery screen starts prefilled; startActivity is used
        // because this screen does not act on how recovery ends.
        launch.putExtra("email", pGetEmail());

        Authen_Email_SignIn.this.startActivity(launch);
    }


    private String pGetEmail() {
        String result;
        Intent intent = getIntent();
        result = intent.getStringExtra("email");

        if (result == null) {
            result = "dummy@example.com";
        }
        return result;
    }

    private void validateAndSignIn() {
        validateAndSignIn(mPasswordEditText.getText().toString());
    }

    /**
     * The only check is emptiness: an empty password sets the error and launches nothing, and any
     * non-empty one, even a single character, goes straight to the running screen. No validator
     * object is used on this screen.
     */
    private void validateAndSignIn(String password) {
        if (TextUtils.isEmpty(password)) {
            mPasswordLayout.setError(getString(R.string.fui_error_invalid_password));
        }
        else {
            /* Open the Running activity. */
            Intent intent = new Intent(this, Authen_Email_SignIn_Running.class);
            intent.putExtra("email", pGetEmail());
            intent.putExtra("password", password);
            startActivityForResult(intent, kRequestCode_SigningIn);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case kRequestCode_SigningIn:
                switch (resultCode) {
                    case RESULT_OK:
                        Log.v(TAG, "kRequestCode_SigningIn, RESULT_OK");
                        // Success leaves the whole sign-in flow rather than just finishing this
                        // screen.
                        Activity_FrontDoor.sPopToFrontDoor(this);
                        break;
                    case RESULT_CANCELED:
                        Log.v(TAG, "kRequestCode_SigningIn, RESULT_CANCELED");
                        break;
                    case Authen_Email_SignIn_Running.kReturnCode_Failed_NetworkProblem:
                        Log.v(TAG, "kRequestCode_SigningIn, kReturnCode_Failed_NetworkProblem");
                        // Authen_Email_SignIn_Running has already opened its own network message,
                        // so here any earlier password error is only cleared.
                        mPasswordLayout.setError(null);
                        break;
                    case Utils.RESULT_FAILED:
                        Log.v(TAG, "kRequestCode_SigningIn, RESULT_FAILED");
                        // Every non-network failure reads as a wrong password, whatever the actual
                        // cause.
                        mPasswordLayout.setError(getString(R.string.fui_error_invalid_password));
                        break;

                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authen_email_signin);

        /* Setup the Done button */
        View doneButton = findViewById(R.id.button_done);
        doneButton.setOnClickListener((v)-> { validateAndSignIn(); });

        Util_Authen.sShowHideOnKeyboardVisibilty(this, doneButton);



        View forgotPasswordButton = findViewById(R.id.trouble_signing_in);
        forgotPasswordButton.setOnClickListener((v)-> { onForgotPasswordClicked(); });

        // Setup input
        mPasswordEditText = findViewById(R.id.password);
        TextInputLayout passwordLayout = findViewById(R.id.password_layout);
        mPasswordLayout = passwordLayout;

        Util_Authen.sFirstAndFinalTextViewHandling(mPasswordEditText, () -> validateAndSignIn());

        Util_Authen.sClearOnEditTextChange(mPasswordLayout);

        TextView view = findViewById(R.id.welcome_back_password_body);
        String passedAlongEmail = pGetEmail();
        String prompt = getString(R.string.fui_welcome_back_password_prompt_body, passedAlongEmail);

        SpannableStringBuilder rolledUp = new SpannableStringBuilder(prompt);
        Utils.sBoldAllOccurencesOfText(rolledUp, prompt, passedAlongEmail);
        view.setText(rolledUp);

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
