/*
 * Picks a fixed size in the given ratio by trying the full maximum width and the full maximum
 * height. It measures the content at exactly that size and centres it in a box that the minimums
 * may enlarge. When neither try fits, as with both sides unbounded, the content is measured with
 * the incoming constraints unchanged.
 */
package com.lorririo.common

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import kotlin.math.roundToInt

/**
 * Like aspectRatio, but the ratio always holds: the content gets the largest size of [ratio]
 * (width over height) that fits the maximum constraints, centred where the minimum constraints
 * make this element larger. With a bounded width and height, [matchHeightConstraintsFirst] tries
 * the full height before the full width.
 */
fun Modifier.aspectRatioWithBounds(ratio: Float, matchHeightConstraintsFirst: Boolean = false): Modifier =
    layout { measurable, constraints ->
        val fullWidth = if (constraints.hasBoundedWidth) constraints.maxWidth to (constraints.maxWidth / ratio).roundToInt() else null
        val fullHeight = if (constraints.hasBoundedHeight) (constraints.maxHeight * ratio).roundToInt() to constraints.maxHeight else null
        // With ratio 2 and maximums of 300 by 100, the full width asks for 300 by 150, which is
        // too tall. The full height asks for 200 by 100, which fits, so 200 by 100 is chosen.
        val widthFits = fullWidth != null && fullWidth.second <= constraints.maxHeight
        val heightFits = fullHeight != null && fullHeight.first <= constraints.maxWidth
        val size = when {
            matchHeightConstraintsFirst && heightFits -> fullHeight
            widthFits -> fullWidth
            heightFits -> fullHeight
            else -> null
        }
        val placeable = measurable.measure(
            if (size == null) constraints else Constraints.fixed(size.first, size.second)
        )
        val width = constraints.constrainWidth(placeable.width)
        val height = constraints.constrainHeight(placeable.height)
        layout(width, height) {
            // Each offset is half the space the minimums add: a 200-wide placeable under a minimum
            // width of 260 sits 30 pixels in.
            placeable.placeRelative((width - placeable.width) / 2, (height - placeable.height) / 2)
        }
    }
