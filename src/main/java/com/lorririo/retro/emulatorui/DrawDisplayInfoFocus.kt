/*
 * Requests initial focus on the default requester when focusOnMetapad is set, or else on the top
 * requester, printing any thrown exception instead of propagating it.
 */
package com.lorririo.retro.emulatorui

import android.util.Log

import androidx.compose.ui.focus.FocusRequester

private const val TAG = "emulatorui"

internal fun requestInitialFocus(
    focusOnMetapad:Boolean,
    defaultFocusRequester:FocusRequester?,
    topFocusRequester:FocusRequester,
) = try {
    if (focusOnMetapad) {
        // With no default requester, focus is not requested at all; the case is only logged.
        if(null == defaultFocusRequester) Log.v(TAG, "defaultFocusRequester is null")
        else {
            Log.v(TAG, "defaultFocusRequester.requestFocus")
            defaultFocusRequester.requestFocus()
        }
    } else {
        Log.v(TAG, "topFocusRequester.requestFocus")
        topFocusRequester.requestFocus()
    }
} catch(ex:Exception) {
    ex.printStackTrace()
}
