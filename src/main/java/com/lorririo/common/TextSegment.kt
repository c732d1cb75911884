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
)
