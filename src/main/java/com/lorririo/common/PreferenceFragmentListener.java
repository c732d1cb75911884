package com.lorririo.common;

/**
 * Callbacks for fragment creation and destruction, plus setPFC receiving a g_2.
 */
public interface PreferenceFragmentListener
{
    void fragmentCreated();
    void fragmentDestroyed();
    void setPFC(androidx.preference.g_2 pfc);
}
