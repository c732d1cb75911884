/*
 * Bundles the colors, metrics, callbacks and optional focus and toggle state that a control uses.
 * textScaled derives a copy whose metrics are scaled.
 */
package com.lorririo.retro.emulatorui

import android.view.MotionEvent
import androidx.compose.ui.focus.FocusRequester
import com.lorririo.retro.EControlCode
import androidx.compose.ui.unit.IntSize

data class ControlInfo (

    val emulatorColors: EmulatorColors,
    val controlMetrics: ControlMetrics,
    val doHaptic: () -> Unit,
    val doClickSound: () -> Unit,
    val doStick: (Int, Float, Float) -> Unit,
    val doUIEvent: ((MotionEvent, IntSize) -> Unit)?,
    val doControlCode: (EControlCode, Boolean) -> Unit,
    val doToggle: ((String, Boolean) -> Unit)? = null,
    val toggleValues: Map<String, Boolean>? = null,
    val defaultFocusRequester: FocusRequester?,
)
{
    /**
     * Builds a new ControlInfo through the data class copy, so the receiver is unchanged and only
     * controlMetrics differs; callbacks, maps and the focus requester are shared by reference with
     * the original.
     */
    fun textScaled(scale: Float) : ControlInfo
    {
        return copy(controlMetrics = controlMetrics.textScaled(scale))
    }
}
