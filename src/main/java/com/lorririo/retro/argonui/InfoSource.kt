/*
 * Holds three optional colors, colorA to colorC, each null by default.
 */
package com.lorririo.retro.argonui

import androidx.compose.ui.graphics.Color

internal data class InfoSource(
    val colorA: Color? = null,
    val colorB: Color? = null,
    val colorC: Color? = null,
)
