/*
 * Adds dy to the current output and wraps the sum into [0, 1) instead of clamping it, so the value
 * cycles around; a null dy changes nothing.
 */
package com.lorririo.retro.emulatorui

import androidx.compose.runtime.MutableState

internal class RibbonsDoValueRelativeWrapsLambda(
  private val outputValueDelegate: MutableState<Float>,
) : Function2<Float?, Float?, Unit> {
  override fun invoke(dx: Float?, dy: Float?) {
    if (dy != null) {
      // Kotlin's % keeps the sign of the dividend: 0.8 plus 0.5 gives 0.3, while 0.2 minus 0.5
      // gives -0.3, which the next step lifts to 0.7.
      val newValue =
        (RibbonsOutput.readOutput(outputValueDelegate) + dy) %
            1.0f
      // Wrap negative remainders back into [0, 1)
      RibbonsOutput.writeOutput(
        outputValueDelegate,
        if (newValue == 0.0f || Math.signum(newValue) == Math.signum(1.0f)) newValue else newValue +
            1.0f
      )
    }
  }
}
