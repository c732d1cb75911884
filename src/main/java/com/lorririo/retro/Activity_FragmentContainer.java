package com.lorririo.retro;

import android.os.Bundle;
import android.util.Log;

import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

// this is the base class for the Leanback and Mobile fragment container activities.
// it doesn't do much other than initialize a Fragment from "FragmentClass" field in its Intent extras
public class Activity_FragmentContainer extends FragmentActivity {
    private final String TAG = "Activity_FragmentContainer";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Draws edge to edge, so the layout must handle system bar insets itself.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.layout_fragmentcontainer);
        // This runs only on first creation. After a recreation the FragmentManager restores the
        // existing fragment, and adding another would duplicate it.
        if (savedInstanceState == null) {
            try {
                // The extra holds a Class object, which needs a public no-argument constructor.
                // Any failure leaves the container empty.
                Class c = (Class)getIntent().getExtras().get("FragmentClass");
                Fragment f = (Fragment) c.newInstance();
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.fragmentContainer, f).
                        commit();
            } catch (Exception e) {
                Log.v(TAG, "Failed to create a Fragment instance from 'FragmentClass' in intent.");
                e.printStackTrace();
            }
        }
    }
}
