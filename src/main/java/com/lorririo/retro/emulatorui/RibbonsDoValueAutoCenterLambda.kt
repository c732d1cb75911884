/*
 * Writes dx, clamped to [0, 1], into the shared output, so 1.3 stores 1.0 and -0.2 stores 0.0; a
 * null dx resets the output to the center value 0.5, and dy is ignored.
 */
package com.lorririo.retro.emulatorui

import androidx.compose.runtime.MutableState
import kotlin.math.max
import kotlin.math.min

internal class RibbonsDoValueAutoCenterLambda(
  private val outputValueDelegate: MutableState<Float>,
) : Function2<Float?, Float?, Unit> {
  override fun invoke(dx: Float?, dy: Float?) {
    if (dx != null) {
      RibbonsOutput.writeOutput(
        outputValueDelegate,
        max(0.0f, min(1.0f, dx))
      )
    } else {
      RibbonsOutput.writeOutput(
        outputValueDelegate,
        0.5f
      )
    }
  }
}
