/*
 * Carries an untyped data value plus two boolean flags, both true by default.
 */
package com.lorririo.retro.emulatorui

class DisplayInfo(
    val data: Any? = null,
    val colorize: Boolean = true,
    val bloom: Boolean = true
)
