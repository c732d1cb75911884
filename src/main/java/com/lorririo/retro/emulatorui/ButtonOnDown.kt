/*
 * Down-event callback: hands its control code to ci.doControlCode with true, ButtonOnUp's
 * counterpart.
 */
package com.lorririo.retro.emulatorui

import com.lorririo.retro.EControlCode

internal class ButtonOnDown(
    private val ci: ControlInfo,
    private val controlCode: EControlCode,
) : () -> Unit {
    override fun invoke() {
        ci.doControlCode(controlCode, true)
    }
}
