/*
 * Base LiveData mirroring one SharedPreferences key: subclasses supply the typed read, which runs
 * at construction, again on each activation, and from a listener registered only while observers
 * are active.
 */
package com.lorririo.common

import android.content.SharedPreferences
import androidx.lifecycle.LiveData

abstract class PreferenceLiveData<T>(
    val sharedPrefs: SharedPreferences,
    private val key: String,
    private val defaultValue: T
) : LiveData<T>() {
    private val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
        if (changedKey != null && changedKey == key) {
            value = getValueFromPreferences(changedKey, defaultValue)
        }
    }

    init {
        value = getValueFromPreferences(key, defaultValue)
    }

    abstract fun getValueFromPreferences(key: String, defaultValue: T): T

    override fun onActive() {
        super.onActive()
        // Re-read on activation, because changes made while inactive were not heard.
        value = getValueFromPreferences(key, defaultValue)
        sharedPrefs.registerOnSharedPreferenceChangeListener(preferenceListener)
    }

    override fun onInactive() {
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(preferenceListener)
        super.onInactive()
    }
}
