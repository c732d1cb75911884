/*
 * Supplies the String read for PreferenceLiveData, substituting the default whenever getString
 * returns null, as for an absent key.
 */
package com.lorririo.common

import android.content.SharedPreferences

internal class StringPreferenceLiveData(
    sharedPrefs: SharedPreferences,
    key: String,
    defValue: String
) : PreferenceLiveData<String>(sharedPrefs, key, defValue) {
    override fun getValueFromPreferences(key: String, defValue: String): String {
        return sharedPrefs.getString(key, null) ?: defValue
    }
}
