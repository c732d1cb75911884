package com.lorririo.retro.argonui

import b1.Color
import b1.ColorFilter
import l2.Dp

/**
 * Colors default to null; text defaults to white, thickness to zero.
 */
private data class Info(
    val bg: Color? = null,
    val border: Color? = null,
    val text: Color = Color.White,
    val colorFilter: ColorFilter? = null,
    val thickness: Dp = Dp(0f),
)
