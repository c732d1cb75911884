package com.lorririo.retro.emulatorui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
private fun Metapad_Element_Atari_difficulty(
    modifier: Modifier,
    controlInfo: ControlInfo,
    label: String,
    toggleName: String,
    toggleValues: Map<String, Boolean>? = null
) =
    with(controlInfo) {
        // Forwards to the control's toggle callback, if one is set
        fun doToggle(name: String, value: Boolean) {
            controlInfo.doToggle?.invoke(name, value)
        }

        // A null map or a missing key reads as false, so the "b" button shows as selected until a
        // toggle value arrives.
        val difficultyA = toggleValues?.get(toggleName) ?: false
        val difficultyInfo = textScaled(0.65f)
        val controlMetrics = difficultyInfo.controlMetrics
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The buttons get 100 of 170 weight units of the column's height, about 59%. Each
            // label line gets 35.
            Row(
                modifier = Modifier.weight(100f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Both buttons are driven by one boolean, so exactly one shows as selected. "a"
                // writes true and "b" writes false under toggleName.
                Button_Squishy(
                    modifier = Modifier.weight(50f),
                    controlInfo = difficultyInfo,
                    text = "a",
                    selected = difficultyA,
                    hold = true,
                    onClick = { doToggle(toggleName, true) }
                )
                // With weights 50/10/50, each button takes 50/110 of the row's width.
                Spacer(modifier = Modifier.weight(10f))
                Button_Squishy(
                    modifier = Modifier.weight(50f),
                    controlInfo = difficultyInfo,
                    text = "b",
                    selected = !difficultyA,
                    onClick = { doToggle(toggleName, false) },
                    hold = true
                )
            }
            Text_FitHeight(
                modifier = Modifier.weight(35f),
                controlMetrics = difficultyInfo.controlMetrics,
                color = emulatorColors.controlLighter,
                text = label
            )
            Text_FitHeight(
                modifier = Modifier.weight(35f),
                controlMetrics = controlMetrics,
                color = emulatorColors.controlLighter,
                text = "difficulty"
            )
        }
    }

@Composable
private fun Metapad_Element_Atari_tv_type(
    modifier: Modifier,
    controlInfo: ControlInfo,
    toggleValues: Map<String, Boolean>? = null
) =
    with(controlInfo) {
        // Forwards to the control's toggle callback, if one is set
        fun doToggle(name: String, value: Boolean) {
            controlInfo.doToggle?.invoke(name, value)
        }

        // A null map or a missing "TV Type" key reads as false, so "b-w" shows as selected by
        // default.
        val tvType = toggleValues?.get("TV Type") ?: false
        val smallInfo = textScaled(0.65f)
        val controlMetrics = smallInfo.controlMetrics
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier.weight(100f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Button_Squishy(
                    modifier = Modifier.weight(170f),
                    controlInfo = smallInfo,
                    text = "color",
                    selected = tvType,
                    hold = true,
                    onClick = { doToggle("TV Type", true) }
                )
                // With weights 170/10/170, each button takes 170/350 of the row's width.
                Spacer(modifier = Modifier.weight(10f))
                Button_Squishy(
                    modifier = Modifier.weight(170f),
                    controlInfo = smallInfo,
                    text = "b-w",
                    selected = !tvType,
                    hold = true,
                    onClick = { doToggle("TV Type", false) }
                )
            }
            Text_FitHeight(
                modifier = Modifier.weight(35f),
                controlMetrics = controlMetrics,
                color = emulatorColors.controlLighter,
                text = "tv-type"
            )
            // This spacer takes the place of a second label line, so the total weight stays 100 +
            // 35 + 35 = 170, matching the difficulty element's layout.
            Spacer(modifier = Modifier.weight(35f))
        }
    }
