package com.lorririo.common

import androidx.compose.ui.text.TextStyle

/**
 * A TextSegment laid out in [style] at one trial size, with the measurements AutoSizeText reads.
 */
data class MeasuredEntry(
    val entry: TextSegment,
    val style: TextStyle,
    val minIntrinsicWidth: Float,
    val maxIntrinsicWidth: Float,
    val didExceedMaxLines: Boolean,
    val height: Float,
    val width: Float,
    val lineCount: Int,
)
