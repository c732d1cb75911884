// Stand-in for Microsoft's dual-screen windowstate library (not served): only what the program
// calls. The fold is read from androidx.window's WindowInfoTracker.
package com.microsoft.device.dualscreen.windowstate

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.height
import androidx.compose.ui.unit.min
import androidx.compose.ui.unit.width
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowInfoTracker

enum class FoldState { FLAT, HALF_OPENED }

class WindowState(
    val hasFold: Boolean = false,
    val foldState: FoldState = FoldState.FLAT,
    val foldBoundsDp: DpRect = DpRect(0.dp, 0.dp, 0.dp, 0.dp),
) {
    /** The fold's thickness, the smaller side of its bounds. */
    val foldSizeDp: Dp get() = min(foldBoundsDp.width, foldBoundsDp.height)
}

/**
 * The window's fold as the activity's window layout reports it; no fold until it reports one.
 */
@Composable
fun rememberWindowState(activity: Activity): WindowState {
    val flow = remember(activity) { WindowInfoTracker.getOrCreate(activity).windowLayoutInfo(activity) }
    val layoutInfo = flow.collectAsState(null).value
    val fold = layoutInfo?.displayFeatures?.filterIsInstance<FoldingFeature>()?.firstOrNull()
        ?: return WindowState()
    val b = fold.bounds
    return with(LocalDensity.current) {
        WindowState(
            true,
            if (fold.state == FoldingFeature.State.HALF_OPENED) FoldState.HALF_OPENED else FoldState.FLAT,
            DpRect(b.left.toDp(), b.top.toDp(), b.right.toDp(), b.bottom.toDp())
        )
    }
}
