package com.lorririo.retro.emulatorui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.lorririo.retro.EControlCode

/**
 * Lays out the select and start buttons in one column, with select on top.
 */
@Composable
internal fun Mid_NES_RightColumn(modifier : Modifier, controlInfo: ControlInfo)
{
    // Both buttons take the same scaled info, so their labels are sized alike.
    val infoFixed = controlInfo.textScaled(0.55f)

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Weights 100, 50 and 100 split the column height 40% / 20% / 40%. Passing true for fill
        // makes each button take its whole share.
        Button_Squishy(Modifier.weight(100f, true), info = infoFixed, name = "select",
            focusable = infoFixed.defaultFocusRequester != null, emuCode = EControlCode.Select)
        Spacer(Modifier.weight(50f))
        // Only the start button takes the default focus requester.
        Button_Squishy(Modifier.weight(100f, true), info = infoFixed, name = "start",
            focusRequester = infoFixed.defaultFocusRequester,
            focusable = infoFixed.defaultFocusRequester != null, emuCode = EControlCode.Start)
    }
}

/**
 * Each preview fills a full system UI frame and uses ControlInfo_Preview, so it renders on its
 * own.
 */
@Composable
@Preview("ButtonCluster_START : NumPad", showSystemUi = true)
private fun Preview_ButtonCluster_START_NumPad() = ButtonCluster_START_NumPad(Modifier.fillMaxSize(), info = ControlInfo_Preview())

@Composable
@Preview("FireButtons (Lynx)", showSystemUi = true)
private fun Preview_FireButtons_AtariLynx() = FireButtons_AtariLynx(Modifier.fillMaxSize(), info = ControlInfo_Preview())

@Composable
@Preview("FireButtons (Intellivision)", showSystemUi = true)
private fun Preview_FireButtons_Intellivision() = FireButtons_Intellivision(Modifier.fillMaxSize(), info = ControlInfo_Preview())

@Composable
@Preview("FireButtons (Vectrex Flat)", showSystemUi = true)
private fun Preview_FireButtons_Vectrex_Flat() = FireButtons_Vectrex_Flat(Modifier.fillMaxSize(), info = ControlInfo_Preview())

@Composable
@Preview("FireButtons (Vectrex Stacked)", showSystemUi = true)
private fun Preview_FireButtons_Vectrex_Stacked() = FireButtons_Vectrex_Stacked(Modifier.fillMaxSize(), info = ControlInfo_Preview())

@Composable
@Preview("Metapad (Atari 2600)", showSystemUi = true)
private fun Preview_Metapad_Atari2600() = Metapad_Atari2600(Modifier.fillMaxSize(), info = ControlInfo_Preview())

@Composable
@Preview("Metapad (Atari 8700)", showSystemUi = true)
private fun Preview_Metapad_Atari8700() = Metapad_Atari7800(Modifier.fillMaxSize(), info = ControlInfo_Preview())

@Composable
@Preview("Metapad Element (Atari Difficulty)", showSystemUi = true)
private fun Preview_Metapad_Element_Atari_difficulty() = Metapad_Element_Atari_difficulty(Modifier.fillMaxSize(), info = ControlInfo_Preview(), "left", "dummy")

@Composable
@Preview("Metapad Element (Atari Tv Type)", showSystemUi = true)
private fun Preview_Metapad_Element_Atari_tv_type() = Metapad_Element_Atari_tv_type(Modifier.fillMaxSize(), info = ControlInfo_Preview())
