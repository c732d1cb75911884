/*
 * Holds a composable that draws two StaggeredButtons from the caller's modifier and the current
 * LocalControlInfo. Each label slot pairs with the code that follows it, and both label slots here
 * are null.
 */
package com.lorririo.retro.emulatorui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.lorririo.retro.EControlCode

internal object FireButtonsL1R2 {
  /**
   * Both labels are null, so only the codes Button1 and Button2 tell the two buttons apart.
   */
  internal var lambda1: @Composable (Modifier) -> Unit = @Composable { it: Modifier ->
    StaggeredButtons(
      it,
      LocalControlInfo.current,
      null,
      EControlCode.Button1,
      null,
      EControlCode.Button2
    )
  }
}
