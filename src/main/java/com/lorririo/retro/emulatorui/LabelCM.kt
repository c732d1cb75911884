/*
 * Pairs a label and ControlMetrics with a control code, plus an isDefault flag.
 */
package com.lorririo.retro.emulatorui

import com.lorririo.retro.EControlCode

internal data class LabelCM(
    val label: String,
    val controlMetrics: ControlMetrics,
    val controlCode: EControlCode,
    val isDefault: Boolean = false,
)
