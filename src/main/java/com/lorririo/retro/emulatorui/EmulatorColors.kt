/*
 * Control color palette: darker and lighter grey and red shades, each with an overridable default.
 */
package com.lorririo.retro.emulatorui

import androidx.compose.ui.graphics.Color

data class EmulatorColors(
    val controlDarker: Color = Color(0xff444444),
    val controlLighter: Color = Color(0xff888888),
    val redDarker: Color = Color(0xff672222),
    val redLighter: Color = Color(0xffc34b4b),
)
