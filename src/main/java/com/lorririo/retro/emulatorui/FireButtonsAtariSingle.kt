/*
 * Holds a single-button composable that draws one Button_Squishy with the caller's modifier and
 * the current LocalControlInfo. The positional literals after those two fix all its other options,
 * so a change to Button_Squishy's parameter order changes what this button does.
 */
package com.lorririo.retro.emulatorui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.lorririo.retro.EControlCode

internal object FireButtonsAtariSingle {
  /**
   * Binds one Button_Squishy to Button1. Every other argument is a fixed literal, so only the
   * modifier varies per use.
   */
  internal var lambda1: @Composable (Modifier) -> Unit = @Composable { it: Modifier ->
    Button_Squishy(
      it,
      LocalControlInfo.current,
      true,
      false,
      0f, null, null, false,
      null, null, false,
      EControlCode.Button1
    )
  }
}
