/*
 * Immutable settings for a circle pad: three zone sizes, their colors, and a wrap flag.
 */
package com.lorririo.retro.emulatorui

import androidx.compose.ui.graphics.Color

data class CirclePadAttributes(
    val deadZone: Float,
    val cardinalZone: Float,
    val drawnZone: Float,
    val colorDeadZone: Color,
    val colorCardinalZone: Color,
    val colorDrawnZone: Color,
    val wraps: Boolean
)
