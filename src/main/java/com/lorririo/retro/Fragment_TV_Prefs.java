/*
 * Hosts one leanback preference page whose XML resource id and handler class come from the
 * launching intent's "PreferenceResourceId" and "HandlerClass" extras.
 * onPreferenceStartInitialScreen instantiates the handler and passes both into a new PrefFragment.
 * A PrefFragment re-created by the system reads the same extras itself. The handler receives the
 * fragment after the preferences are inflated and is told when the fragment is created and when
 * its view is destroyed. Sub-screens, sub-fragments and preference lookups on this host are
 * asserted not to occur.
 */
package com.lorririo.retro;

import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragmentCompat;
import androidx.leanback.preference.LeanbackSettingsFragmentCompat;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.lorririo.common.CommonUtils;
import com.lorririo.common.PreferenceFragmentListener;

public class Fragment_TV_Prefs extends LeanbackSettingsFragmentCompat implements DialogPreference.TargetFragment {

    public static class PrefFragment extends LeanbackPreferenceFragmentCompat {

        /**
         * Null when built through the no-arg constructor, or when the host failed to instantiate
         * the handler; onCreatePreferences then fills it from the intent.
         */
        private PreferenceFragmentListener fPrefsHandler;
        private int fPreferenceResId;

        /** Android re-creates the fragment through this one (a turn, a restart); onCreatePreferences then reads the intent's extras. */
        public PrefFragment() {
        }

        public PrefFragment(
                int inPreferenceResId,
                PreferenceFragmentListener iPrefsHandler
        ) {
            fPreferenceResId = inPreferenceResId;
            fPrefsHandler = iPrefsHandler;
        }

        @Override public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // A failed instantiation in onPreferenceStartInitialScreen leaves the handler null, so
            // it is retried here and becomes an IllegalStateException if it fails again.
            if (fPrefsHandler == null) {
                Bundle extras = requireActivity().getIntent().getExtras();
                fPreferenceResId = extras.getInt("PreferenceResourceId");
                try {
                    // newInstance needs the handler class to have an accessible no-arg
                    // constructor.
                    fPrefsHandler = (PreferenceFragmentListener) ((Class) extras.getSerializable("HandlerClass")).newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException("No preference handler", e);
                }
            }
            // The preferences are inflated before setPFC and fragmentCreated, so the handler sees
            // a fully populated screen.
            addPreferencesFromResource(fPreferenceResId);
            fPrefsHandler.setPFC(this);
            fPrefsHandler.fragmentCreated();
        }

        @Override public void onDestroyView() {
            // The handler is notified before the base class tears down the view.
            fPrefsHandler.fragmentDestroyed();
            super.onDestroyView();
        }

    }

    @Override public void onPreferenceStartInitialScreen() {
        // This is the start point from the Activity

        Bundle extras = getActivity().getIntent().getExtras();
        // Bundle.getInt returns 0 when the extra is absent.
        int prefRes = extras.getInt("PreferenceResourceId");
        Class handlerClass = (Class) extras.getSerializable("HandlerClass");

        PreferenceFragmentListener handler = null;
        if (handlerClass != null) {
            try {
                handler = (PreferenceFragmentListener) handlerClass.newInstance();
            } catch (Exception e) {
                // A failed instantiation is left for PrefFragment to retry from the intent extras.
                handler = null;
            }
        }

        PrefFragment frag = new PrefFragment(prefRes, handler);
        startPreferenceFragment(frag);
    }

    // Sub-fragments are not expected here
    @Override public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // Asserted unreachable; returning false leaves the event unhandled.
        CommonUtils.sAssert(false);
        return false;
    }

    // Not expected to be called
    @Override public Preference findPreference(CharSequence key) {
        CommonUtils.sAssert(false);
        return null;
    }

    @Override public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
        CommonUtils.sAssert(false);
        return false;
    }
}
