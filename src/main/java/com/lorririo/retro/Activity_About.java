/*
 * Builds its whole view in code: one centred text view with the application name on the first line
 * and, below it, the about_version string filled with BuildConfig.VERSION_NAME.
 */
package com.lorririo.retro;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.lorririo.common.LifecycleLoggingActivity;

/**
 * Shows what the program is: its name and version.
 */
public class Activity_About extends LifecycleLoggingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        // The size is in scaled pixels, the unit that setTextSize uses by default.
        text.setTextSize(24);
        text.setText(getString(R.string.application_name) + "\n" + getString(R.string.about_version, BuildConfig.VERSION_NAME));
        setContentView(text);
    }
}
