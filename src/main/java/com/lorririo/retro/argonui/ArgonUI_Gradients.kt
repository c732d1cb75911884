/*
 * Compose modifiers that paint a linear gradient behind a composable's content. The variants
 * differ only in the gradient's direction and first stop, or in rounding its corners. Each builds
 * its brush inside drawWithCache, so the brush is rebuilt only when the size or read state
 * changes, not on every frame. Each then draws the gradient first and the content over it. Colors
 * default to the theme's gradient start and end.
 */
package com.lorririo.retro.argonui

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.lorririo.retro.theming.kColorGradientEnd
import com.lorririo.retro.theming.kColorGradientStart
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache

fun Modifier.withArgonGradient(
    startColor: Color = kColorGradientStart,
    endColor: Color = kColorGradientEnd,
): Modifier = this.drawWithCache {
    // The start color stays solid until 60% of the way along the top-left to bottom-right
    // diagonal, then blends into the end color; on a 100x100 box the blend begins near (60, 60).
    val brush = Brush.linearGradient(
        colorStops = arrayOf(
            0.6f to startColor,
            1f to endColor
        ),
        start = Offset(
            x = 0f,
            y = 0f
        ),
        end = Offset(
            x = size.width,
            y = size.height
        )
    )
    onDrawWithContent {
        // The gradient must be drawn before drawContent, or it would cover the content.
        drawRect(brush = brush)
        drawContent()
    }
}

fun Modifier.withArgonGradientBottom(
    startColor: Color = kColorGradientStart,
    endColor: Color = kColorGradientEnd,
): Modifier = this.drawWithCache {
    // Runs from bottom-left to top-right, so the end color gathers in the top-right corner.
    val brush = Brush.linearGradient(
        colorStops = arrayOf(
            0.6f to startColor,
            1f to endColor
        ),
        start = Offset(
            x = 0f,
            y = size.height
        ),
        end = Offset(
            x = size.width,
            y = 0f
        )
    )
    onDrawWithContent {
        drawRect(brush = brush)
        drawContent()
    }
}

fun Modifier.withArgonGradientRight(
    startColor: Color = kColorGradientStart,
    endColor: Color = kColorGradientEnd,
): Modifier = this.drawWithCache {
    // Runs from top-right to bottom-left, so the end color gathers in the bottom-left corner.
    val brush = Brush.linearGradient(
        colorStops = arrayOf(
            0.6f to startColor,
            1f to endColor
        ),
        start = Offset(
            x = size.width,
            y = 0f,
        ),
        end = Offset(
            x = 0f,
            y = size.height
        )
    )
    onDrawWithContent {
        drawRect(brush = brush)
        drawContent()
    }
}

fun Modifier.withArgonGradientRounded(
    startColor: Color = kColorGradientStart,
    endColor: Color = kColorGradientEnd,
    roundedRadius: Dp
): Modifier = this.drawWithCache {
    // The first stop at 0.3 starts the blend earlier than in the other variants.
    val brush = Brush.linearGradient(
        colorStops = arrayOf(
            0.3f to startColor,
            1f to endColor
        ),
        start = Offset(
            x = 0f,
            y = 0f
        ),
        end = Offset(
            x = size.width,
            y = size.height
        )
    )
    onDrawWithContent {
        // Same radius on both axes
        drawRoundRect(
            brush = brush,
            cornerRadius = CornerRadius(roundedRadius.toPx())
        )
        drawContent()
    }
}
