/*
 * Up-event callback: hands its control code to ci.doControlCode with false, mirroring
 * ButtonOnDown.
 */
package com.lorririo.retro.emulatorui

import com.lorririo.retro.EControlCode

internal class ButtonOnUp(
    private val ci: ControlInfo,
    private val controlCode: EControlCode,
) : () -> Unit {
    override fun invoke() {
        ci.doControlCode(controlCode, false)
    }
}
