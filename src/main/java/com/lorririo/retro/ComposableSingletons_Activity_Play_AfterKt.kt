/*
 * Holds one stored composable lambda that renders Show_PlayAfter with six no-op callbacks and
 * null.
 */
package com.lorririo.retro

import androidx.compose.runtime.Composable

object ComposableSingletons_Activity_Play_AfterKt {
    internal val previewPlayAfter: @Composable () -> Unit = {
        Show_PlayAfter({}, {}, {}, {}, {}, {}, null)
    }
}
