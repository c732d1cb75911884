package com.lorririo.retro.emulatorui

import androidx.compose.runtime.MutableState
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sign

/**
 * Handles a touch or drag on the ribbon and reports its value as the stick's x axis.
 */
internal class RibbonDoValue(
    private val doHaptic: () -> Unit,
    private val info: Map<String, Any?>,
    private val attributes: RibbonAttributes,
    private val doStick: (Int, Float, Float) -> Unit,
    private val player: Int,
    private val rememberedValue: MutableState<Float>,
) : (Float?, Float?) -> Unit {
    override fun invoke(down: Float?, drag: Float?) {
        if (down != null && drag == null) {
            doHaptic()
        }
        // Default behavior recenters on release; Jumps keeps the last value.
        when (info["Behavior"]) {
            "Jumps" -> {
                if (down != null) {
                    rememberedValue.value = max(0f, min(1f, down))
                }
            }

            "Slides" -> {
                if (drag != null) {
                    if (attributes.wraps) {
                        var value = rememberedValue.value
                        // The drag is taken modulo 1 and a negative remainder is raised by 1, so
                        // -0.3 adds 0.7, and the sum wraps round into 0..1 (0.5 - 0.3 gives 0.2).
                        val dragRemainder = drag % 1f
                        value = (value + if (dragRemainder == 0f || dragRemainder.sign == (1f).sign) dragRemainder else dragRemainder + 1) % 1f
                        rememberedValue.value = value
                    } else {
                        rememberedValue.value = max(0f, min(1f, rememberedValue.value + drag))
                    }
                }
            }

            else -> {
                if (down != null) {
                    rememberedValue.value = max(0f, min(1f, down))
                } else {
                    // On release, the value goes to CenterValue, or to 0.5 when floatFromAny gives
                    // null.
                    val newValue = floatFromAny(info["CenterValue"]) ?: .5f
                    rememberedValue.value = newValue
                }
            }
        }
        // Maps 0..1 onto the stick's -1..1 x axis, so 0.75 becomes 0.5; y is always 0.
        doStick(player, rememberedValue.value * 2 - 1, 0f)
    }
}
