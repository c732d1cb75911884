/*
 * Groups optional bg and border colors, a text color (white by default), an optional colorFilter
 * and a thickness (zero by default).
 */
package com.lorririo.retro.argonui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.Dp

internal data class Info(
    val bg: Color? = null,
    val border: Color? = null,
    val text: Color = Color.White,
    val colorFilter: ColorFilter? = null,
    val thickness: Dp = Dp(0f),
)
