/*
 * Turns a circle pad touch (a down position, a drag delta, or neither) into a stick position and
 * reports it through doStick. Each axis reads its own info entry: "Jumps" moves to the touch,
 * "Slides" adds drag deltas, and any other value follows the touch and recenters to 0 when no down
 * offset is given. Positions persist in the MutableStates between calls and are clamped to -1..1
 * on every update.
 */
package com.lorririo.retro.emulatorui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlin.math.max
import kotlin.math.min

internal class CirclePadAnalogDoValue(
    private val doHaptic: () -> Unit,
    private val info: Map<String, Any?>,
    private val doStick: (Int, Float, Float) -> Unit,
    private val player: Int,
    private val rememberedX: MutableState<Float>,
    private val rememberedY: MutableState<Float>,
) : (Offset?, Offset?) -> Unit {
    override fun invoke(downOffset: Offset?, dragAmount: Offset?) {
        // Haptic feedback fires only for a fresh touch, not during drags or release.
        if (downOffset != null && dragAmount == null) {
            doHaptic()
        }

        when (info["BehaviorX"]) {
            "Jumps" -> {
                if (downOffset != null) {
                    rememberedX.value = max(-1f, min(1f, downOffset.x))
                }
            }

            "Slides" -> {
                if (dragAmount != null) {
                    // For example, 0.8 plus a drag of 0.5 clamps to 1.
                    rememberedX.value = max(-1f, min(1f, rememberedX.value + dragAmount.x))
                }
            }

            else -> {
                if (downOffset == null) {
                    rememberedX.value = 0f
                } else {
                    rememberedX.value = max(-1f, min(1f, downOffset.x))
                }
            }
        }
        when (info["BehaviorY"]) {
            "Jumps" -> {
                if (downOffset != null) {
                    rememberedY.value = max(-1f, min(1f, downOffset.y))
                }
            }

            "Slides" -> {
                if (dragAmount != null) {
                    rememberedY.value = max(-1f, min(1f, rememberedY.value + dragAmount.y))
                }
            }

            else -> {
                if (downOffset == null) {
                    rememberedY.value = 0f
                } else {
                    rememberedY.value = max(-1f, min(1f, downOffset.y))
                }
            }
        }
        // Both axes are always reported together, even when only one changed.
        doStick(player, rememberedX.value, rememberedY.value)
    }
}
