package com.lorririo.retro.emulatorui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import com.lorririo.retro.EControlCode

@Preview(showBackground = true)
@Composable
private fun Preview_Mids_Atari_8_Bit_bottomRow() {
    Mid_Atari_8_Bit_BottomRow(
        Modifier,
        ControlInfo_Preview()
    )
}

@Preview(showBackground = true)
@Composable
private fun Preview_Mids_Atari_8_Bit_rightColumn() {
    Mid_Atari_8_Bit_RightColumn(
        Modifier,
        ControlInfo_Preview()
    )
}


@Preview(showBackground = true)
@Composable
private fun Preview_Mids_NES_bottomRow() {
    Mid_NES_BottomRow(
        Modifier,
        ControlInfo_Preview()
    )
}

@Preview(showBackground = true)
@Composable
private fun Preview_Mids_NES_rightColumn() {
    Mid_NES_RightColumn(
        Modifier,
        ControlInfo_Preview()
    )
}


// Two buttons side by side, the left one pushed down and the right one pushed up.
@Composable
internal fun StaggeredButtons(
    modifier: Modifier,
    info: ControlInfo,
    labelL: String? = null,
    controlCodeL: EControlCode,
    labelR: String? = null,
    controlCodeR: EControlCode
) {
    Row(
        modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            Modifier.weight(100f, true),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Weight 50 against the button's 100 leaves the button the lower two thirds of the
            // column height. For example, a 150 dp column gives a 50 dp gap above a 100 dp button.
            Spacer(Modifier.weight(50f))
            Button_Squishy(
                Modifier.weight(100f, true),
                info,
                true,
                label = labelL,
                controlCode = controlCodeL
            )
        }

        // With both columns weighted 100, this gap takes 10 of 210 parts of the row width, about
        // 4.8%.
        Spacer(Modifier.weight(10f))

        Column(
            Modifier.weight(100f, true),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Button_Squishy(
                Modifier.weight(100f, true),
                info,
                true,
                label = labelR,
                controlCode = controlCodeR
            )
            // This mirrors the left column, so the right button fills the top two thirds. The two
            // buttons overlap vertically by one third.
            Spacer(Modifier.weight(50f))
        }
    }
}
