package com.lorririo.common

import androidx.compose.ui.graphics.GraphicsLayerScope

/**
 * Single shared graphicsLayer block used by [verticalFadingEdge].
 */
internal object AlphaLayerBlock : (GraphicsLayerScope) -> Unit {
    /**
     * Being a single object, this block never changes identity between compositions.
     */
    override fun invoke(scope: GraphicsLayerScope) {
        scope.alpha = 0.99f // Enforce an offscreen buffer.
    }
}
