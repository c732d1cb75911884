// Stand-in for leanback-preference's LeanbackSettingsFragmentCompat (not served): a fragment that shows the
// preference fragment its subclass starts, and receives that fragment's start-screen callbacks.
package androidx.leanback.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

public abstract class LeanbackSettingsFragmentCompat extends Fragment implements
        PreferenceFragmentCompat.OnPreferenceStartFragmentCallback,
        PreferenceFragmentCompat.OnPreferenceStartScreenCallback {
    private static final int kContainerId = android.R.id.widget_frame;

    /** Called on the first start; the subclass calls startPreferenceFragment from it. */
    public abstract void onPreferenceStartInitialScreen();

    @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(kContainerId);
        return frame;
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) onPreferenceStartInitialScreen();
    }

    public void startPreferenceFragment(@NonNull Fragment fragment) {
        // Always replaces without adding to the back stack, unlike the library, which stacks each
        // later fragment so back returns to the one before.
        getChildFragmentManager().beginTransaction().replace(kContainerId, fragment).commit();
    }
}
