/*
 * Draws a DisplayInfo by passing it and the modifier straight to DrawPixels.
 */
package com.lorririo.retro.emulatorui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun DrawDisplayInfoLambda (modifier : Modifier,displayInfo : DisplayInfo) {
    DrawPixels(modifier,displayInfo)
}

/**
 * The same call, held as a composable function value.
 */
internal val DrawDisplayInfoLambda1: @Composable (Modifier, DisplayInfo) -> Unit =
    { modifier, displayInfo -> DrawDisplayInfoLambda(modifier, displayInfo) }
