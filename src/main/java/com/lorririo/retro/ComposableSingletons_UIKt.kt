/*
 * Holds a stored composable lambda that draws the Material filled back-arrow icon.
 */
package com.lorririo.retro

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable

object ComposableSingletons_UIKt {
    /**
     * "Back" is the icon's content description, which accessibility services read aloud.
     */
    internal val backArrowIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.ArrowBack, "Back")
    }
}
