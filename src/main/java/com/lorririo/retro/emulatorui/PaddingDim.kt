/*
 * Holds inner and outer x and y padding plus a DpSize.
 */
package com.lorririo.retro.emulatorui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize

data class PaddingDim(
    val xInner: Dp,
    val xOuter: Dp,
    val yInner: Dp,
    val yOuter: Dp,
    val size: DpSize,
)
