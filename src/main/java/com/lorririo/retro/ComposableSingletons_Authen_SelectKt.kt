package com.lorririo.retro

import androidx.compose.foundation.layout.requiredSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.lorririo.retro.argonui.Button_Stadium
import com.lorririo.retro.argonui.LocalLayoutInfo

object ComposableSingletons_Authen_SelectKt {
    /**
     * requiredSize keeps the button at 400 by 75 dp whatever the parent's constraints; the border
     * width comes from the LocalLayoutInfo in scope.
     */
    internal val lambda_1: @Composable () -> Unit = {
        val buttonBorderThickness: Dp = LocalLayoutInfo.current.buttonBorderThickness()
        Button_Stadium(
            modifier = Modifier.requiredSize(400.dp, 75.dp),
            painter = painterResource(R.drawable.argon_joystick_in_circle),
            borderThickness = buttonBorderThickness,
            text = "Continue With Google",
            maxLines = 1
        )
    }
}
