/*
 * Hosts the leanback preference fragments with the system UI hidden. sMakeIntent stores the
 * fragment class under "FragmentClass", the extra the base class reads in onCreate.
 */
package com.lorririo.retro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Activity_FragmentContainer_Leanback_Prefs extends Activity_FragmentContainer {
    private final String TAG = "A_FC_Leanback_Prefs";
    public static Intent sMakeIntent(Context context, Class fragment_class) {
        Intent intent = new Intent(context, Activity_FragmentContainer_Leanback_Prefs.class);
        intent.putExtra("FragmentClass", fragment_class);
        return intent;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The UI is hidden after the base class has set the layout and added the fragment.
        Utils.sHideSystemUI(this);
    }
}
