/*
 * Holds one composable lambda that passes its modifier and the LocalControlInfo value in scope
 * straight to NumberPad_StarHash. Being a var, it can be swapped for another lambda.
 */
package com.lorririo.retro.emulatorui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object ButtonClusterColecoVision {
  /**
   * Control info comes from the nearest LocalControlInfo provider where this lambda is composed.
   */
  internal var lambda1: @Composable (Modifier) -> Unit = @Composable { it: Modifier ->
    NumberPad_StarHash(
      it,
      LocalControlInfo.current
    )
  }
}
