/*
 * Holds one composable lambda that forwards its modifier and the LocalControlInfo value in scope
 * to NumberPad_ClearEnter. Being a var, it can be replaced by callers.
 */
package com.lorririo.retro.emulatorui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object ButtonClusterIntellivision {
  /**
   * Control info comes from the nearest LocalControlInfo provider at the point of composition.
   */
  internal var lambda1: @Composable (Modifier) -> Unit = @Composable { it: Modifier ->
    NumberPad_ClearEnter(
      it,
      LocalControlInfo.current
    )
  }
}
