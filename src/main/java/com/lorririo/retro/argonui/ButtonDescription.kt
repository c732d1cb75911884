/*
 * Holds a button as plain data: optional text, painter, click handler and focus requester, with
 * ignorePainter false and drawBorder true by default.
 */
package com.lorririo.retro.argonui

import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.focus.FocusRequester

data class ButtonDescription(
    val text: String? = null,
    val painter: Painter? = null,
    val ignorePainter: Boolean = false,
    val drawBorder: Boolean = true,
    val onClick: (() -> Unit)? = null,
    val focusRequester: FocusRequester? = null,
)
