/*
 * Immutable sizing and text settings for controls; every change produces a copy.
 */
package com.lorririo.retro.emulatorui

import android.graphics.Typeface
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class ControlMetrics(
    val spacingWeight: Float = 0.1f,
    val basic: Dp = 50.dp,
    val typeface: Typeface? = null,
    val textScaleFactor: Float = 1.0f,
    val baselineFudgeFactor: Float = 0.75f
) {

    /**
     * Scaling compounds multiplicatively: 1.0 scaled by 1.5, then by 2, gives 3.0.
     */
    fun textScaled(factor: Float) = copy(textScaleFactor = (textScaleFactor * factor))

}
