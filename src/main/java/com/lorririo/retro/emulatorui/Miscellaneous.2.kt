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
 * Modifier.weight exists only inside a Row or Column scope, so each child's weight is built here
 * rather than passed in by the caller.
 */
@Composable
private fun FireButtons_Vectrex_Stacked(
    modifier: Modifier,
    controlInfo: ControlInfo
) {

    Column(
        modifier            = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        // Both rows have weight 150, so they split the column height evenly. Only the ratio
        // between sibling weights matters, not the number itself.
        StaggeredButtons(
            Modifier.weight(150f),
            controlInfo,
            "1",
            EControlCode.Button1,
            "2",
            EControlCode.Button2,
        )

        StaggeredButtons(
            Modifier.weight(150f),
            controlInfo,
            "3",
            EControlCode.Button3,
            "4",
            EControlCode.Button4,
        )
    }

}


@Composable
private fun FireButtons_Vectrex_Flat(
    modifier: Modifier,
    controlInfo: ControlInfo
) {

    Row(
        modifier                = modifier,
        verticalAlignment       = Alignment.Top,
        horizontalArrangement   = Arrangement.Start
    ) {

        Button_Squishy(
            modifier            = Modifier.weight(100f),
            controlInfo         = controlInfo,
            isHorizontal        = true,
            text                = "1" ,
            controlCode         = EControlCode.Button1,
        )
        Spacer(Modifier.weight(10f))

        Button_Squishy(
            modifier            = Modifier.weight(100f),
            controlInfo         = controlInfo,
            isHorizontal        = true,
            text                = "2" ,
            controlCode         = EControlCode.Button2,
        )
        Spacer(Modifier.weight(10f))

        Button_Squishy(
            modifier            = Modifier.weight(100f),
            controlInfo         = controlInfo,
            isHorizontal        = true,
            text                = "3" ,
            controlCode         = EControlCode.Button3,
        )
        Spacer(Modifier.weight(10f))

        Button_Squishy(
            modifier            = Modifier.weight(100f),
            controlInfo         = controlInfo,
            isHorizontal        = true,
            text                = "4" ,
            controlCode         = EControlCode.Button4,
        )

    }

}



@Composable
private fun FireButtons_Intellivision(
    modifier: Modifier,
    controlInfo: ControlInfo
) {

    Column(
        modifier            = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        Row(
            modifier                = Modifier
                                        .weight(150f),
            horizontalArrangement   = Arrangement.Start,
            verticalAlignment       = Alignment.Top,

        ) {
            // Equal 30-weight spacers on both sides center the button, which gets 150 of 210,
            // about 71% of the row width.
            Spacer(Modifier.weight(30f))
            Button_Squishy(
                modifier = Modifier.weight(150f),
                controlInfo         = controlInfo,
                isHorizontal        = true,
                isHex               = true,
                controlCode         = EControlCode.Button1,
            )
            Spacer(Modifier.weight(30f))
        }

        // Column weights sum to 320, so each button band gets about 47% of the height and this gap
        // about 6%.
        Spacer(Modifier.weight(20f))

        StaggeredButtons(
            modifier            = Modifier.weight(150f),
            controlInfo         = controlInfo,
            controlCode1        = EControlCode.Button2,
            controlCode2        = EControlCode.Button3,
        )

    }

}
