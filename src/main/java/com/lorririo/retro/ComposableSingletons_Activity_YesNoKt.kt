/*
 * Holds a stored composable lambda that renders Show_YesNo with fixed sample strings and no-op
 * callbacks.
 */
package com.lorririo.retro

import androidx.compose.runtime.Composable

object ComposableSingletons_Activity_YesNoKt {
    /**
     * The first string has an embedded newline and runs long, so it spans several lines.
     */
    internal val previewLongQuestion: @Composable () -> Unit = {
        Show_YesNo(
            "Question is a bit longer\nwith words and so forth that go on and on and on and on and on and on",
            "Description",
            "Sign out",
            null,
            {},
            {},
            false,
            null
        )
    }
}
