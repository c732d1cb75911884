/*
 * Holds a composable that draws two StaggeredButtons with the caller's modifier and the current
 * LocalControlInfo. StaggeredButtons takes label-and-code pairs, so each label is bound to the
 * control code passed right after it.
 */
package com.lorririo.retro.emulatorui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.lorririo.retro.EControlCode

internal object FireButtonsB1A2 {
  /**
   * Here "B" sends Button1 and "A" sends Button2, so label order matches code order.
   */
  internal var lambda1: @Composable (Modifier) -> Unit = @Composable { it: Modifier ->
    StaggeredButtons(
      it,
      LocalControlInfo.current,
      "B",
      EControlCode.Button1,
      "A",
      EControlCode.Button2
    )
  }
}
