/*
 * Holds immutable ribbon display settings with defaults: orientation, wrapping, tick and subtick
 * styles, subtick count, four insets and three colours.
 */
package com.lorririo.retro.emulatorui

import androidx.compose.ui.graphics.Color

data class RibbonAttributes(
    val vertical: Boolean = false,
    val wraps: Boolean = false,
    val tickAttributes: TickAttributes? = TickAttributes.main(),
    val subtickAttributes: TickAttributes? = TickAttributes.subtick(),
    val subtickCount: Int = when (subtickAttributes) {
        /**
         * When subtickAttributes is null, the subtick count defaults to 0, otherwise to 10; this
         * default sees any passed subtickAttributes because it is declared earlier.
         */
        null -> 0
        else -> 10
    },
    val insetL: Float = 0.1f,
    val insetT: Float = 0.1f,
    val insetR: Float = 0.1f,
    val insetB: Float = 0.1f,
    val colorOuter: Color = Color(0),
    val colorBgTouched: Color = Color(0xFF444444L),
    val colorBgNormal: Color = Color(0xFF666666L)
)
