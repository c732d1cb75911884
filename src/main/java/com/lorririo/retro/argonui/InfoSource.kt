package com.lorririo.retro.argonui

import b1.Color

/**
 * All three colors are optional and default to null.
 */
private data class InfoSource(
    val colorA: Color? = null,
    val colorB: Color? = null,
    val colorC: Color? = null,
)
