/*
 * Opens the system folder-tree picker once and keeps read access to the chosen folder. It then
 * tells FileTreeManager that something may have changed, and closes. onStart launches the picker,
 * and onActivityResult handles the answer.
 */
package com.lorririo.retro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.lorririo.common.LifecycleLoggingActivity;

public class Activity_ChooseLocalFolder extends LifecycleLoggingActivity {
    private static final String TAG = "A_ChooseLocalFolder";
    private static final int kRequestCode_ChooseLocalFolder = 100;

    /**
     * Read, prefix and persistable grants are asked for. Prefix grants access to every document
     * under the tree, and persistable lets the grant be kept.
     */
    static int kPermissions = (Intent.FLAG_GRANT_READ_URI_PERMISSION |
            Intent.FLAG_GRANT_PREFIX_URI_PERMISSION |
            Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

    /** Set once the picker is started: back from it, onStart runs again before its result arrives. */
    private boolean mPickerStarted;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == kRequestCode_ChooseLocalFolder) {
            Log.v(TAG, "kRequestCode_ChooseLocalFolder");
            if (resultCode == Activity.RESULT_OK) {
                // The result data contains a URI for the document or directory that
                // the user selected.
                Uri uri = resultData.getData();
                // Keeping the grant holds read access to the tree across app restarts. Only the
                // read flag is taken.
                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // This call comes after the permission is held, so anything that reacts to it can
                // already read the new folder.
                FileTreeManager.sGet().somethingMayHaveChanged();
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the screen was re-created after the picker was already started, so
        // onStart must not start it again.
        mPickerStarted = savedInstanceState != null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPickerStarted)
            return;
        mPickerStarted = true;
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        i.addFlags(kPermissions);
        startActivityForResult(i, kRequestCode_ChooseLocalFolder);
    }
}
