/*
 * Supplies the Boolean read for PreferenceLiveData, which runs it at construction, on each
 * activation and whenever this key changes.
 */
package com.lorririo.common

import android.content.SharedPreferences

internal class BooleanPreferenceLiveData(
    sharedPrefs: SharedPreferences,
    key: String,
    defaultValue: Boolean
) : PreferenceLiveData<Boolean>(sharedPrefs, key, defaultValue) {
    override fun getValueFromPreferences(key: String, defaultValue: Boolean): Boolean {
        return sharedPrefs.getBoolean(key, defaultValue)
    }
}
