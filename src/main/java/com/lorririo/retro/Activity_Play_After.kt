/*
 * Stacks six Button_Stadium buttons of 240 by 36 dp, 12 dp apart, each calling the action passed
 * in for it, in the fixed order of the list below. The frame has three layers: a rounded
 * background in the button border colour, padding by the window border thickness, and a gradient
 * whose radius is smaller by that thickness, so its corners follow the inner edge of the border.
 * Both sizes come from LocalLayoutInfo, so they grow with the window.
 */
package com.lorririo.retro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.lorririo.retro.argonui.Button_Stadium
import com.lorririo.retro.argonui.LocalLayoutInfo
import com.lorririo.retro.argonui.withArgonGradientRounded
import com.lorririo.retro.theming.color_ButtonBorder

/**
 * The choices once a game has been left, one button each, framed as Show_YesNo frames its
 * buttons. The first button takes [focusRequester].
 */
@Composable
fun Show_PlayAfter(
    doContinue: () -> Unit,
    doStartOver: () -> Unit,
    doDetails: () -> Unit,
    doRate: () -> Unit,
    doSettings: () -> Unit,
    doExit: () -> Unit,
    focusRequester: FocusRequester?
) {
    val winBorder = LocalLayoutInfo.current.windowBorderThickness()
    val winRadius = LocalLayoutInfo.current.windowRoundedRadius()
    val choices = listOf(
        "Continue" to doContinue,
        "Start Over" to doStartOver,
        "Game Details" to doDetails,
        "Rate" to doRate,
        "Settings" to doSettings,
        "Exit" to doExit,
    )
    Column(
        modifier = Modifier
            .background(color_ButtonBorder, RoundedCornerShape(winRadius))
            .padding(winBorder)
            .withArgonGradientRounded(roundedRadius = winRadius - winBorder)
            .padding(horizontal = 36.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Only index 0, the Continue button, gets the requester and the rest get null, so
        // requesting focus lands on Continue.
        choices.forEachIndexed { i, (label, action) ->
            Button_Stadium(
                Modifier.size(width = 240.dp, height = 36.dp),
                text = label,
                onClick = action,
                focusRequester = if (i == 0) focusRequester else null,
            )
        }
    }
}
