/*
 * Describes one control's drawable content, scale and margins, with sizes derived by scaling the
 * raw dimensions.
 */
package com.lorririo.retro.emulatorui

import android.graphics.PointF
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

data class UIThing (  // The actual UI and the spacing data around it.
    val controlFun: (@Composable (
        modifier: Modifier
    ) -> Unit)?,
    val scaleFactor: Float,
    private val rawBasicWidth: Float,
    private val rawBasicHeight: Float,
    val marginXInner: Float,
    val marginXOuter: Float,
    val marginYInner: Float,
    val marginYOuter: Float,
    val group: EGroup,
    ) {

    val basicWidth get() = rawBasicWidth * scaleFactor
    val basicHeight get() = rawBasicHeight * scaleFactor
    val basicSize get() = PointF(basicWidth, basicHeight)
    /**
     * Uses the raw values, so scaling never changes it: width 2 and height 1 give 2.0.
     */
    val aspectRatio get() = rawBasicWidth / rawBasicHeight
    /**
     * Hiding only drops the composable and keeps sizing.
     */
    fun ifVisible(b: Boolean): UIThing =
        copy(controlFun = if (b) controlFun else null)
}
