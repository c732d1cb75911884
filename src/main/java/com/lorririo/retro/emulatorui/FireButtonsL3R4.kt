/*
 * Holds a composable that draws two StaggeredButtons with the caller's modifier and the current
 * LocalControlInfo. Each label is passed just before the code it sends.
 */
package com.lorririo.retro.emulatorui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.lorririo.retro.EControlCode

internal object FireButtonsL3R4 {
  /**
   * Labels "3" and "4" map directly to Button3 and Button4.
   */
  internal var lambda1: @Composable (Modifier) -> Unit = @Composable { it: Modifier ->
    StaggeredButtons(
      it,
      LocalControlInfo.current,
      "3",
      EControlCode.Button3,
      "4",
      EControlCode.Button4
    )
  }
}
