/*
 * Stores dx clamped to [0, 1], so 1.3 becomes 1.0; a null dx leaves the stored value unchanged,
 * and dy is ignored.
 */
package com.lorririo.retro.emulatorui

import androidx.compose.runtime.MutableState
import kotlin.math.max
import kotlin.math.min

internal class RibbonsDoValueLambda(
  private val outputValueDelegate: MutableState<Float>,
) : Function2<Float?, Float?, Unit> {
  override fun invoke(dx: Float?, dy: Float?) {
    if (dx != null) {
      RibbonsOutput.writeOutput(
        outputValueDelegate,
        max(0.0f, min(1.0f, dx))
      )
    }
  }
}
