package com.lorririo.common

import android.content.SharedPreferences

/**
 * Returns a [androidx.lifecycle.LiveData] tracking preference of type [Boolean], identified
 * by its [key]. [defaultValue] is returned otherwise, e.g. if the preference hasn't been set before.
 */
fun SharedPreferences.booleanLiveData(key: String, defaultValue: Boolean)
        : PreferenceLiveData<Boolean> = BooleanPreferenceLiveData(this, key, defaultValue)

/**
 * Returns a [androidx.lifecycle.LiveData] tracking preference of type [String], identified
 * by it's [key]. [defValue] is returned otherwise, e.g. if the preference hasn't been set
 * before.
 */
fun SharedPreferences.stringLiveData(key: String, defValue: String)
        : PreferenceLiveData<String> = StringPreferenceLiveData(this, key, defValue)
