// Stand-in for leanback-preference's LeanbackPreferenceFragmentCompat (not served): a plain PreferenceFragmentCompat.
package androidx.leanback.preference;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Adds nothing to PreferenceFragmentCompat, unlike the library, which inflates a leanback layout
 * with a title.
 */
public abstract class LeanbackPreferenceFragmentCompat extends PreferenceFragmentCompat {
}
