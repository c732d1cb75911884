/*
 * Defines build constants and a font-size helper. It draws either a label above a rounded button
 * or, while hidden, a single hint text moved down by an offset. CalculateTextSize treats text
 * width as growing in proportion to font size, so one measurement at the largest size tells which
 * size gives the wanted width. ArgonScreenLayoutInfo is a shared global, null until a screen sets
 * it.
 */
package com.lorririo.retro

import android.graphics.Paint
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.TextUnit
import com.lorririo.retro.argonui.Button_RoundCorners
import com.lorririo.retro.argonui.LocalLayoutInfo

/** This is the Android build, not the one sold on Steam. */
const val kIsSteamBuild = false

/** The largest font size, in pixels, that help text is drawn at. */
const val highDisplayPixels = 96

/** Measures of the screen's layout, set by the screen that lays out help text. */
class ScreenLayoutInfo(val helpTextWidthForMaxFontSize: Float)

var ArgonScreenLayoutInfo: ScreenLayoutInfo? = null

/**
 * The font size at which [text] is [width] pixels wide, found by measuring it at [maxPixels], and
 * never above [maxPixels].
 */
fun CalculateTextSize(text: String, maxPixels: Int, width: Float): Float {
    // Text 200 px wide at 96 px needs 96 * 150 / 200 = 72 px for a width of 150; a width of 300
    // would give 144, which minOf holds at 96.
    val measured = Paint().apply { textSize = maxPixels.toFloat() }.measureText(text)
    // Empty text measures 0, so the maximum is returned instead of dividing by zero.
    if (measured <= 0f) return maxPixels.toFloat()
    return minOf(maxPixels.toFloat(), maxPixels * width / measured)
}

/**
 * A label over a button. While [hide] is set (the help overlay is up) the panels give way to
 * [hintText], drawn [hintY] pixels down. Returns the number of panels drawn.
 */
@Composable
fun TwoArgonPanels(
    modifier: Modifier = Modifier,
    topText: String,
    bottomText: String,
    fontSize: TextUnit,
    onClick: () -> Unit,
    hide: Boolean,
    hintText: String,
    hintY: Float,
    hintYRequester: FocusRequester,
    initYRequester: FocusRequester,
): Int {
    if (hide) {
        // The offset shifts only where the box is drawn, and the box is focusable, so
        // hintYRequester can move focus onto the hint.
        Box(modifier.offset { IntOffset(0, hintY.toInt()) }.focusRequester(hintYRequester).focusable()) {
            Text(hintText, fontSize = fontSize)
        }
        return 0
    }
    val layoutInfo = LocalLayoutInfo.current
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(topText, fontSize = fontSize)
        Button_RoundCorners(
            label = bottomText,
            focusRequester = initYRequester,
            onClick = onClick,
            borderThickness = layoutInfo.buttonBorderThickness(),
            roundedRadius = layoutInfo.roundedRadius(),
        )
    }
    return 2
}
