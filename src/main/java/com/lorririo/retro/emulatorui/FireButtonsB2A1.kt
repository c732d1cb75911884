/*
 * Holds a composable that draws two StaggeredButtons with the caller's modifier and the current
 * LocalControlInfo. Swapping the two EControlCode arguments is the only difference from
 * FireButtonsB1A2, because each label takes the code passed after it.
 */
package com.lorririo.retro.emulatorui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.lorririo.retro.EControlCode

internal object FireButtonsB2A1 {
  /**
   * Label "B" sends Button2 and "A" sends Button1, the reverse of numeric order.
   */
  internal var lambda1: @Composable (Modifier) -> Unit = @Composable { it: Modifier ->
    StaggeredButtons(
      it,
      LocalControlInfo.current,
      "B",
      EControlCode.Button2,
      "A",
      EControlCode.Button1
    )
  }
}
