/*
 * Every size is a multiple of units(), so all of them scale together. A 1200 by 800 dp window has
 * a smaller side of 800 and units of 800 / 600 dp, which gives a rounded radius of 8 times that,
 * about 10.7 dp. screenConfiguration enters none of the sizes.
 */
package com.lorririo.retro.argonui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.min
import com.lorririo.common.FoldingInfo

/**
 * The sizes of Argon's look for a window of [width] by [height]. They grow with the smaller side:
 * a kStandardDimension (600 dp) side gives one unit of 1 dp.
 */
data class LayoutInfo(
    val width: Dp,
    val height: Dp,
    val screenConfiguration: FoldingInfo? = null,
) {
    fun smallerDim(): Dp = min(width, height)

    fun units(): Dp = smallerDim() / kStandardDimension

    fun roundedRadius(): Dp = units() * 8

    fun buttonBorderThickness(): Dp = units() * 2

    fun windowRoundedRadius(): Dp = units() * 16

    fun windowBorderThickness(): Dp = units() * 2

    /**
     * How much a focused control grows; the same on every screen.
     */
    fun focusScaleFactor(): Float = 1.1f
}
