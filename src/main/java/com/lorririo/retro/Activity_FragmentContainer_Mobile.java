/*
 * Mobile fragment container with no extra behaviour. sMakeIntent puts the fragment class under
 * "FragmentClass", the extra the base class uses to create the fragment.
 */
package com.lorririo.retro;

import android.content.Context;
import android.content.Intent;

public class Activity_FragmentContainer_Mobile extends Activity_FragmentContainer {
    private final String TAG = "A_FC_Mobile";

    public static Intent sMakeIntent(Context context, Class fragment_class) {
        Intent intent = new Intent(context, Activity_FragmentContainer_Mobile.class);
        intent.putExtra("FragmentClass", fragment_class);
        return intent;
    }

}
