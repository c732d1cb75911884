/*
 * Sets the optional title on every start, and only on a fresh start puts a PrefFragment over the
 * content; after re-creation the fragment manager restores the old one, so none is added twice.
 * The fragment reads the preference resource id and the handler class from the activity's intent
 * and makes a handler by reflection. It hands the handler the fragment and then reports creation.
 * The handler hears of destruction when the fragment's view goes, before super tears the view
 * down.
 */
package com.lorririo.retro;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.lorririo.common.LifecycleLoggingActivity;
import com.lorririo.common.PreferenceFragmentListener;

/**
 * Hosts a single preference screen on phones and tablets, as Fragment_TV_Prefs does on TV. The
 * title, the preference resource and the handler class come from the intent extras.
 */
public class Activity_Prefs extends LifecycleLoggingActivity {

    /**
     * Inflates the preference resource and forwards its create and destroy events to a new
     * instance of the handler class.
     */
    public static class PrefFragment extends PreferenceFragmentCompat {
        private PreferenceFragmentListener fPrefsHandler;

        @Override public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            Bundle extras = requireActivity().getIntent().getExtras();
            addPreferencesFromResource(extras.getInt("PreferenceResourceId"));
            try {
                // The class needs an accessible no-argument constructor and must implement
                // PreferenceFragmentListener; a missing HandlerClass extra or any reflective
                // failure ends as an IllegalStateException.
                fPrefsHandler = (PreferenceFragmentListener) ((Class) extras.getSerializable("HandlerClass")).newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("No preference handler", e);
            }
            fPrefsHandler.setPFC(this);
            fPrefsHandler.fragmentCreated();
        }

        @Override public void onDestroyView() {
            fPrefsHandler.fragmentDestroyed();
            super.onDestroyView();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("Title");
        if (title != null)
            setTitle(title);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new PrefFragment()).commit();
    }
}
