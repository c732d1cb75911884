package com.lorririo.common

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.debugInspectorInfo
import androidx.compose.ui.unit.Dp

/**
 * Applies a fading edge to indicate scrollable content above and below.
 *
 * @param scrollState The scroll state used to determine the scroll position.
 * @param length The length of the fading edge.
 */
fun Modifier.verticalFadingEdge(
    scrollState: ScrollState,
    length: Dp
): Modifier = composed(
    inspectorInfo = debugInspectorInfo {
        name = "length"
        value = length
    }
) {
    // Recreated only when length or scroll state changes, so recompositions reuse the same draw
    // block.
    val fadeDrawBlock = remember(length, scrollState) { FadeDrawBlock(length, scrollState) }
    // The alpha layer must wrap the drawing so the DstIn rects mask only this content inside its
    // own buffer.
    graphicsLayer(AlphaLayerBlock).drawWithContent(fadeDrawBlock)
}
