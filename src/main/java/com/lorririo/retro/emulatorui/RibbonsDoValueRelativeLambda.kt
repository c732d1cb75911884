/*
 * Adds dy to the current output and clamps the sum to [0, 1], so each movement adjusts the value
 * relative to where it was instead of setting an absolute position.
 */
package com.lorririo.retro.emulatorui

import androidx.compose.runtime.MutableState
import kotlin.math.max
import kotlin.math.min

internal class RibbonsDoValueRelativeLambda(
  private val outputValueDelegate: MutableState<Float>,
) : Function2<Float?, Float?, Unit> {
  override fun invoke(dx: Float?, dy: Float?) {
    if (dy != null) {
      // The read and the write both go through RibbonsOutput; starting from 0.9, a dy of 0.3 stops
      // at 1.0, and a null dy changes nothing.
      RibbonsOutput.writeOutput(
        outputValueDelegate,
        max(
          0.0f,
          min(
            1.0f,
            (RibbonsOutput.readOutput(outputValueDelegate) + dy)
          )
        )
      )
    }
  }
}
