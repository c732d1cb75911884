/*
 * Fits one or more text segments inside the box its parent allows by scaling one shared font size,
 * then draws them stacked in a column. The main overload measures every segment with
 * calculateAllAnnotated at a 200 sp reference size to cap the scale. It then binary-searches a
 * scale factor, measuring again at each step and checking the summed heights and any line-limit
 * overflow against the box. Text is emitted only in the search step that accepts a scale. The
 * single-string overload wraps its arguments in one TextSegment and delegates.
 */
package com.lorririo.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.width
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFontFamilyResolver
import androidx.compose.ui.text.Paragraph
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.ceil
import kotlin.math.max

@Composable
fun AutoSizeText(
    modifier: Modifier = Modifier,
    entries: List<TextSegment>,
    ) {
    // Every segment starts from this size, multiplied by its own weight and the searched scale;
    // for example, weight 0.5 at scale 0.1 gives 10 sp.
    val fontStart = 200.sp

    BoxWithConstraints(modifier = modifier, contentAlignment = Alignment.Center) {
        val density = LocalDensity.current

        // Both bounds are converted to pixels because Paragraph reports its measurements in
        // pixels.
        val availableWidth = with(density) { maxWidth.toPx() }
        val availableHeight = with(density) { maxHeight.toPx() }

        // Find the maximum width of the entries at a reference font size
        val widestWordWidth = run {
            val referenceMeasured = calculateAllAnnotated(
                fontSize = fontStart,
                maxWidth = availableWidth,
                entries = entries,
                scale = 1f
            )
            // minIntrinsicWidth is the width of the longest unbreakable run at 200 sp, and the
            // widest across all segments bounds the search.
            referenceMeasured.fold(0f) { widest, entry -> max(widest, entry.minIntrinsicWidth) }
        }

        // Binary search for the largest scale that still fits the available space.
        var low = 0.001f
        // A larger scale would make that widest word overflow the box; for example, a 1000 px word
        // in a 400 px box caps the scale at 0.4.
        var high = availableWidth / widestWordWidth
        // At most 21 halvings of the interval [low, high].
        loop@ for (i in 0..20) {
            val scale = low + ((high - low) / 2f)

            val measured = calculateAllAnnotated(
                fontSize = fontStart,
                maxWidth = availableWidth,
                entries = entries,
                scale = scale
            )

            // Segments are stacked vertically, so their heights add up.
            val combinedHeight = measured.map { it.height }.sum()

            when {
                // Too tall, so the fitting scale lies below this midpoint.
                availableHeight < combinedHeight -> {
                    high = scale
                }
                // Any segment truncated by its own maxLines also counts as not fitting.
                measured.firstOrNull { it.didExceedMaxLines } != null -> {
                    high = scale
                }
                else -> {
                    // The scale fits; searching continues upward until the interval is within
                    // 0.001. For example, with high 0.4005 and scale 0.4 the gap is 0.0005, so 0.4
                    // is drawn.
                    if (high - scale > 0.001f) {
                        low = scale
                    } else {
                        // IntrinsicSize.Max narrows the column to its widest line, so centered
                        // segments center on that line rather than on the whole box.
                        Column(
                            // insure that this column isn't bigger than the largest text.
                            modifier = Modifier.width(IntrinsicSize.Max),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            measured.forEach {
                                // Each Text reuses the style it was measured with, so the drawn
                                // size matches the tested one.
                                Text(
                                    text = it.entry.text,
                                    modifier = if (it.entry.centered) Modifier.align(Alignment.CenterHorizontally) else Modifier,
                                    color = it.entry.color,
                                    maxLines = it.entry.maxLines,
                                    style = it.style
                                )
                            }
                        }
                        // Ends the search once the accepted layout has been emitted.
                        break@loop
                    }
                }
            }

        }
    }
}

/**
 * Simple text only string for autosize
 */
@Composable
fun AutoSizeText(
    modifier: Modifier = Modifier,
    minSize: Dp = 1.dp,
    maxLines: Int = Integer.MAX_VALUE,
    centered: Boolean = false,
    color: Color = Color.Unspecified,
    style: TextStyle? = null,
    text: String
) {
    // A single segment with the default weight goes through the same search.
    AutoSizeText(
        modifier = modifier,
        entries = listOf(
            TextSegment(
                centered = centered,
                color = color,
                style = style,
                text = text,
                maxLines = maxLines
            )
        )
    )
}

/**
 * Returns one MeasuredEntry per segment in input order; it is composable because it reads the text
 * style, density and font resolver from the composition.
 */
@Composable
private fun calculateAllAnnotated(
    fontSize: TextUnit,
    maxWidth: Float,
    entries: List<TextSegment>,
    scale: Float
): List<MeasuredEntry> {

    return entries.map { entry ->
        val param = entry.style ?: LocalTextStyle.current
        // A segment without a style falls back to the ambient text style; disabling font padding
        // keeps the measured height free of Android's extra top and bottom padding.
        val updatedStyle = param.copy(
            fontSize = fontSize * entry.weight * scale,
            platformStyle = PlatformTextStyle(includeFontPadding = false),
        )

        // Lay the text out at the available width to read its measurements.
        val paragraph = Paragraph(
            text = entry.text,
            style = updatedStyle,
            constraints = Constraints(maxWidth = ceil(maxWidth).toInt()),
            density = LocalDensity.current,
            fontFamilyResolver = LocalFontFamilyResolver.current,
            maxLines = entry.maxLines
        )
        // Carries the scaled style along so the caller can draw with exactly what was measured.
        MeasuredEntry(entry, updatedStyle, paragraph.minIntrinsicWidth, paragraph.maxIntrinsicWidth, paragraph.didExceedMaxLines, paragraph.height, paragraph.width, paragraph.lineCount)
    }
}
