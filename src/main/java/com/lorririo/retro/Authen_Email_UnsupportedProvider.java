/*
 * Shows a prompt built from the email and provider list in the launching intent, and offers a
 * button that opens the Google sign-in screen. The provider is named "Google" when the list
 * contains "google"; otherwise generic wording is used.
 */
package com.lorririo.retro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorririo.common.LifecycleLoggingActivity;

import java.util.ArrayList;

public class Authen_Email_UnsupportedProvider extends LifecycleLoggingActivity implements View.OnClickListener {
  private static final String TAG = "Authen_Email_UnsupportedProvider";

  private Button mDoneButton;

  @Override
  public void onClick(View v) {
    // Only the done button is registered with this listener. It starts Authen_Google without
    // finishing this screen, so going back returns here.
    if (v == mDoneButton) {
      startActivity(new Intent(this, Authen_Google.class));
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.authen_email_unsupported_provider);

    mDoneButton = findViewById(R.id.button_done);
    mDoneButton.setOnClickListener(this);

    String email = getIntent().getStringExtra("email");

    String providerString;
    ArrayList<String> providerIds = getIntent().getStringArrayListExtra("providers");

    // Requires the providers extra. For example ["password","google"] yields "Google", while
    // ["facebook.com"] falls back to "some provider".
    if (providerIds.contains("google")) {
      providerString = "Google";
    } else {
      providerString = "some provider";
    }

    String prompt = getString(R.string.unsupported_idprovider, email, providerString);

    TextView promptView = findViewById(R.id.prompt);
    promptView.setText(prompt);
  }

}
