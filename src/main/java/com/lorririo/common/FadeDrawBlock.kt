/*
 * Passed to drawWithContent by verticalFadingEdge, whose alpha layer gives these DstIn rectangles
 * an offscreen buffer so they mask only this content; each fade's height follows the remaining
 * scroll distance on its side, capped at the fade length.
 */
package com.lorririo.common

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.unit.Dp

/**
 * Draws the content, then fades its top and bottom edges according to how far
 * it can still be scrolled in each direction.
 */
internal class FadeDrawBlock (
        private val length: Dp,
        private val scrollState: ScrollState
    ) : (ContentDrawScope) -> Unit {
    override fun invoke(scope: ContentDrawScope) {
        with(scope) {
            val fadeHeightPx = length.toPx()
            val scrollStateValue = scrollState.value
            // Distance still scrollable downward; it is zero at the bottom, which removes the
            // bottom fade.
            val scrollableLength = scrollState.maxValue - scrollState.value
            // With a 24 px length, scroll 10 gives a 10 px fade and scroll 100 gives 24 px; at the
            // top it is 0.
            val topFadeHeight = (scrollStateValue / fadeHeightPx).coerceAtMost(1f) * fadeHeightPx
            val bottomFadeHeight = fadeHeightPx * (scrollableLength / fadeHeightPx).coerceAtMost(1f)

            // Content is drawn first so the DstIn gradients that follow scale its alpha,
            // transparent at the outer edge and opaque inward.
            this.drawContent()
            drawRect(
                brush = Brush.verticalGradient(
                    colors = listOf(Color.Transparent, Color.Black),
                    startY = 0f,
                    endY = topFadeHeight
                ),
                size = Size(size.width, topFadeHeight),
                blendMode = BlendMode.DstIn
            )
            // No size is given, so the rect runs from topLeft to the bottom of the draw area and
            // covers exactly bottomFadeHeight.
            drawRect(
                brush = Brush.verticalGradient(
                    colors = listOf(Color.Black, Color.Transparent),
                    startY = size.height - bottomFadeHeight,
                    endY = size.height
                ),
                topLeft = Offset(0f, size.height - bottomFadeHeight),
                blendMode = BlendMode.DstIn
            )
        }
    }
}
