package com.lorririo.retro.emulatorui

import androidx.compose.ui.graphics.Color

/**
 * Parameters for drawing lines in/on a tick: thickness, extent along the cross axis, and color.
 */
data class TickAttributes(
    val thickness: Float = 0.05f,
    val crossStart: Float = 0.00f,
    val crossEnd: Float = 1.00f,
    val color: Color = Color(0xFF555555)
) {
    /**
     * Drawable only with positive thickness, a non-negative start and a non-empty cross extent.
     */
    val isDrawable: Boolean get() = thickness > 0f && crossStart >= 0f && crossEnd > crossStart

    companion object {
        fun main(): TickAttributes = TickAttributes()
        /**
         * Thin line covering the middle third of the cross axis.
         */
        fun subtick(): TickAttributes = TickAttributes(0.005f, 0.33f, 0.66f)
    }
}
