package com.lorririo.retro.emulatorui

import androidx.compose.runtime.MutableState
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Handles a direction change of the digital circle pad and reports it as a stick position.
 * The direction is a fraction of a full turn; null means released.
 */
internal class CirclePadDigitalDoValue(
    private val doHaptic: () -> Unit,
    private val doStick: (Int, Float, Float) -> Unit,
    private val player: Int,
    private val rememberedValue: MutableState<Float?>,
) : (Float?) -> Unit {
    override fun invoke(dir: Float?) {
        // Only a change of direction fires haptics and a stick report; a repeated direction does
        // nothing.
        if (rememberedValue.value != dir) {
            rememberedValue.value = dir
            doHaptic()
            if (dir == null) {
                doStick(player, 0f, 0f)
            } else {
                // Shifted by a quarter turn, so dir 0 gives (0, -1) and dir 0.25 gives (1, 0).
                val rads = (dir - 0.25) * 2 * PI
                val rotX = cos(rads).toFloat()
                val rotY = sin(rads).toFloat()
                doStick(player, rotX, rotY)
            }
        }
    }
}
