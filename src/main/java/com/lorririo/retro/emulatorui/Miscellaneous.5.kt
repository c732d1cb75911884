package com.lorririo.retro.emulatorui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.lorririo.retro.EControlCode

/**
 * Option, Select and Start, left to right, in equal-width buttons.
 */
@Composable
private fun Mid_Atari_8_Bit_BottomRow(
   modifier: Modifier,
   controlInfo: ControlInfo
){
   val textScale = 0.55F
   // All buttons share this one scaled ControlInfo, so their labels render at the same size.
   val info : ControlInfo = controlInfo.textScaled(
      scale = textScale
   )
   Row(
      modifier = modifier,
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top
   ){
      // Weights total 680 (3 × 170 + 2 × 85), so each button gets 25% of the row width and each
      // gap 12.5%.
      Button_Squishy(
         modifier = Modifier.weight( 170f, true ),
         info = info,
         imageDesc = "option",
         keyInfo = EControlCode.Option,
         hasInitialFocus = info.defaultFocusRequester != null
      )
      Spacer(
         modifier = Modifier.weight(85f)
      )
      Button_Squishy(
         modifier = Modifier.weight( 170f, true ),
         info = info,
         imageDesc = "select",
         keyInfo = EControlCode.Select,
         hasInitialFocus = info.defaultFocusRequester != null
      )
      Spacer(
         modifier = Modifier.weight(85f)
      )
      // Only Start gets the default focus requester, so requests made through it move focus to
      // Start.
      Button_Squishy(
         modifier = Modifier.weight( 170f, true ),
         info = info,
         focusHandler = info.defaultFocusRequester,
         imageDesc = "start",
         keyInfo = EControlCode.Start,
         hasInitialFocus = info.defaultFocusRequester != null
      )
   }
}

@Composable
private fun Mid_Atari_8_Bit_RightColumn(
   modifier: Modifier,
   controlInfo: ControlInfo
){
   /* layout:
      ------
      option
      select
      start
    */
   val textScale = 0.50F
   val buttonInfo = controlInfo.textScaled(
      scale = textScale
   )

   Column(
      modifier = modifier,
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
   ){
      // Weights total 400 (3 × 100 + 2 × 50), so each button gets a quarter of the column height
      // and each gap an eighth.
      Button_Squishy(
         modifier = Modifier.weight( 100f , true ),
         info = buttonInfo,
         imageDesc = "option",
         keyInfo = EControlCode.Option,
         hasInitialFocus = buttonInfo.defaultFocusRequester != null
      )
      Spacer(
         modifier = Modifier.weight(50f)
      )
      Button_Squishy(
         modifier = Modifier.weight( 100f , true ),
         info = buttonInfo,
         imageDesc = "select",
         keyInfo = EControlCode.Select,
         hasInitialFocus = buttonInfo.defaultFocusRequester != null
      )
      Spacer(
         modifier = Modifier.weight(50f)
      )
      // Only Start gets the default focus requester, as in the bottom row.
      Button_Squishy(
         modifier = Modifier.weight( 100f , true ),
         info = buttonInfo,
         focusHandler = buttonInfo.defaultFocusRequester,
         imageDesc = "start",
         keyInfo = EControlCode.Start,
         hasInitialFocus = buttonInfo.defaultFocusRequester != null
      )
   }
}

/**
 * Only Select and Start, with no Option button.
 */
@Composable
private fun Mid_NES_BottomRow(
   modifier: Modifier,
   controlInfo: ControlInfo
){
   val textScale = 0.55F
   val ui : ControlInfo = controlInfo.textScaled(
      scale = textScale
   )
   Row(
      modifier = modifier,
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top
   ){
      // Weights total 425, so Select and Start get 40% of the width each, with a 20% gap between
      // them.
      Button_Squishy(
         modifier = Modifier.weight( 170f, true ),
         info = ui,
         imageDesc = "select",
         keyInfo = EControlCode.Select,
         hasInitialFocus = controlInfo.defaultFocusRequester != null
      )
      Spacer(
         modifier = Modifier.weight(85f)
      )
      // Start alone gets the default focus requester.
      Button_Squishy(
         modifier = Modifier.weight( 170f, true ),
         info = ui,
         focusHandler = ui.defaultFocusRequester,
         imageDesc = "start",
         keyInfo = EControlCode.Start,
         hasInitialFocus = ui.defaultFocusRequester != null
      )
   }
}
