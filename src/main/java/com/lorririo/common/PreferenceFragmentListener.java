package com.lorririo.common;

/**
 * Callbacks for fragment creation and destruction, plus setPFC receiving a PreferenceFragmentCompat.
 */
public interface PreferenceFragmentListener
{
    void fragmentCreated();
    void fragmentDestroyed();
    void setPFC(androidx.preference.PreferenceFragmentCompat pfc);
}
