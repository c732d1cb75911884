package com.lorririo.retro.emulatorui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.core.content.res.ResourcesCompat

import com.lorririo.retro.EControlCode
import com.lorririo.retro.R

private const val TAG = "emulatorui"

@Composable
private fun ButtonCluster_START_NumPad(
    modifier: Modifier,
    info: ControlInfo,
) {
    // Both buttons share text scaled to 0.3 of the base size.
    val info2 = info.textScaled(0.3f)
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Button_Squishy(
            modifier = Modifier.weight(100f),
            info2,
            label = "START",
            isFocusable = info2.defaultFocusRequester != null,
            focusRequester = info2.defaultFocusRequester,
            eventCode = EControlCode.Start
        )
        // Weights 100:10:100 give each button about 47.6% of the row width and the gap about 4.8%.
        Spacer(Modifier.weight(10f))
        Button_Squishy(
            modifier = Modifier.weight(100f),
            info2,
            image = painterResource(R.drawable.number_pad),
            eventCode = EControlCode.MetapadToggle
        )
    }
}

@Composable
fun ControlInfo_Preview() : ControlInfo {
    val info = ControlInfo_Dummy()
    return info.copy(
        controlMetrics = info.controlMetrics.copy(
            textTypeface = ResourcesCompat.getFont(LocalContext.current, R.font.montserrat_bold),
            textSizeSp = 100.dp,
        )
    )
}

@Composable
private fun FireButtons_AtariLynx(
    modifier: Modifier,
    info: ControlInfo,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Buttons 1 and 2 sit in a row above the staggered A/B pair.
        Row(
            modifier = Modifier.weight(75f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The 1:2 spacer-to-button split pushes button 1 into the lower two thirds of its
                // column, while button 2 takes the upper two thirds, so the pair sits staggered.
                Spacer(Modifier.weight(1f))
                Button_Squishy(
                    modifier = Modifier.weight(2f),
                    info = info,
                    label = "1",
                    eventCode = EControlCode.Button3
                )
            }
            Spacer(Modifier.weight(0.1f))
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Button_Squishy(
                    modifier = Modifier.weight(2f),
                    info = info,
                    label = "2",
                    eventCode = EControlCode.Button4
                )
                Spacer(Modifier.weight(1f))
            }
        }
        // Column weights 75:10:150 give the 1/2 row about 32% of the height and the A/B pair about
        // 64%.
        Spacer(Modifier.weight(10.0f))
        StaggeredButtons(
            modifier = Modifier.weight(150f),
            info, "B" , EControlCode.Button2 , "A" , EControlCode.Button1
        )
    } // fire buttons block
}
