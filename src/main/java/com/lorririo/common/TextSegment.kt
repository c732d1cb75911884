package com.lorririo.common

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

/**
 * One line group of an AutoSizeText: its size is the shared size times [weight]. A null style
 * takes LocalTextStyle.
 */
data class TextSegment(
    val text: String,
    val style: TextStyle? = null,
    val maxLines: Int = Int.MAX_VALUE,
    val color: Color = Color.Unspecified,
    val centered: Boolean = false,
    val weight: Float = 1f,
) {
    /**
     * The subscription screen's form: the weight first, as [widthFraction]. Every segment is
     * sized automatically, so [autofix] and [autoSize] change nothing.
     */
    constructor(widthFraction: Float, maxLines: Int = Int.MAX_VALUE, autofix: Boolean = true, autoSize: Boolean = autofix,
                style: TextStyle? = null, text: String) :
        this(text = text, style = style, maxLines = maxLines, weight = widthFraction)
}
