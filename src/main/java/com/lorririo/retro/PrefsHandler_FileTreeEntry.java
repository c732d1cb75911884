/*
 * Drives the settings screen for one watched folder root, identified by a URI taken from the
 * hosting activity's intent. setPFC must run first to bind the fragment and read the URI.
 * fragmentCreated then registers with FileTreeManager and GameList, sets up the confirmation
 * launcher and fills in the preferences. Change callbacks from both managers go through fStuffUI
 * to refresh the screen. Once a confirmed disconnect has erased the root, the next refresh
 * finishes the activity.
 */
package com.lorririo.retro;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.lorririo.common.CoalescingTrigger;
import com.lorririo.common.PreferenceFragmentListener;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

public class PrefsHandler_FileTreeEntry implements PreferenceFragmentListener, FileTreeManager.Listener, GameList.Listener {

    /**
     * Intent extra key under which the hosting activity receives the root's URI string.
     */
    public static final String KEY_URI = "URI";
    
    private static final String TAG = "PH_FileTreeEntry";

    /**
     * Assigned in fragmentCreated; pAskAndDo_Disconnect launches through it, so that method must
     * not run before then.
     */
    ActivityResultLauncher<Intent> fARL_Disconnect;
    private PreferenceFragmentCompat fPFC;
    private String fURI;
    private final CoalescingTrigger fStuffUI = new CoalescingTrigger(() -> pStuffUI());

    private void pAskAndDo_Disconnect(Activity activity) {
        Intent confirmIntent_Disconnect = Activity_YesNo.sMakeIntent(activity, "Are you sure?", "Stop watching folder");
        fARL_Disconnect.launch(confirmIntent_Disconnect);
    }

    /**
     * Rebuilds the title and preferences from current manager data and may run many times; it
     * returns without action if the fragment has no activity.
     */
    private void pStuffUI() {
        Activity activity = fPFC.getActivity();
        if (activity == null)
            return;

        FileTreeManager ftm = FileTreeManager.sGet();

        FileTreeManager.RootInfo rootInfo = ftm.getRootInfo(fURI);
        // A missing root means the folder is no longer watched, for instance after a confirmed
        // disconnect, so the screen closes.
        if (rootInfo == null) {
            activity.finish();
            return;
        }

        activity.setTitle(rootInfo.fDisplayName);

        // The preferences "Disconnect" and "Info" must exist in the fragment's preference layout,
        // because findPreference results are used without null checks.
        Preference pref_Disconnect = fPFC.findPreference("Disconnect");
        pref_Disconnect.setOnPreferenceClickListener(preference -> {
            pAskAndDo_Disconnect(activity);
            return true;
        });

        Preference pref_Info = fPFC.findPreference("Info");
        pref_Info.setTitle(rootInfo.fUserIntelligibleLocation);
        GameList gameList = GameList.sGet();
        String scanDescription = gameList.getScanDescription(fURI, true);
        // Example: a scan description "12 games" gives "12 games\n" followed by the URI; with a
        // null description only the URI is shown.
        String summary = (scanDescription != null ? scanDescription + "\n" : "") + fURI;
        pref_Info.setSummary(summary);
        pref_Info.setOnPreferenceClickListener(preference -> {
            pAskAndDo_Disconnect(activity);
            return true;
        });

    }

    @Override
    public void fragmentCreated() {
        FileTreeManager.sGet().addListener(this);
        GameList.sGet().registerListenerAndLifecycle(this, fPFC.getLifecycle(), GameList.EScan.Fast);

        ActivityResultCallback<ActivityResult> arc = result -> {
            // Only a yes answer erases the root; any other result code leaves the folder watched.
            if (result.getResultCode() == Activity_YesNo.kReturnCode_Yes) {
                Log.v(TAG, "Disconnect " + fURI);
                FileTreeManager.sGet().erase(fURI);
            }
        };
        fARL_Disconnect = fPFC.getActivity().registerForActivityResult(new StartActivityForResult(), arc);

        // The first fill runs only after the launcher exists, because the click listeners set in
        // pStuffUI call pAskAndDo_Disconnect.
        pStuffUI();
    }

    @Override
    public void fragmentDestroyed() {
        // Only the FileTreeManager listener is removed here; the GameList registration was handed
        // the fragment's lifecycle instead.
        FileTreeManager.sGet().removeListener(this);
    }

    @Override
    public void onFileTreeManagerChanged() {
        Log.v(TAG, "onFileTreeManagerChanged");
        pTriggerStuffUI();
    }

    @Override
    public void onGameListChanged() {
        Log.v(TAG, "onGameListChanged");
        pTriggerStuffUI();
    }

    public void pTriggerStuffUI() {
        fStuffUI.trigger();
    }

    @Override
    public void setPFC(PreferenceFragmentCompat pfc) {
        this.fPFC = pfc;
        // Reads the URI from the activity's launching intent, so the fragment must already be
        // attached to an activity when this runs.
        this.fURI = this.fPFC.getActivity().getIntent().getStringExtra(KEY_URI);
    }

}
