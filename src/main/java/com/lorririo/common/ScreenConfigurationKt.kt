/*
 * Builds FoldingInfo values that give hinge bounds, a folded flag, the size of one pane and a
 * FormFactor. They are exposed through a composition local whose default is an unfolded, zero-size
 * landscape window. The WindowState overload uses the reported fold when one exists and is either
 * not flat or passes the fold-size check. Otherwise it falls back to the size-only overload, which
 * can place a 4 dp fake hinge across the middle of the window, chosen by DisplayDuration.
 */
package com.lorririo.common

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.microsoft.device.dualscreen.windowstate.FoldState
import com.microsoft.device.dualscreen.windowstate.WindowState

/**
 * Used when no FoldingInfo is provided higher in the composition.
 */
private val defaultScreenConfiguration: ProvidableCompositionLocal<FoldingInfo> = compositionLocalOf {
    FoldingInfo(
        0.dp, //left
        0.dp,  //top
        0.dp,  //right
        0.dp,  //bottom
        false,  //isFolded
        0.dp,     //windowDpWidth;
        0.dp,     //windowDpHeight;
        FormFactor.Landscape
    )
}
val LocalScreenConfiguration get() = defaultScreenConfiguration

fun ScreenConfiguration(width:Dp, height:Dp, eFakeFoldParallelTo: DisplayDuration): FoldingInfo {
    // No fake fold: the form factor follows only the aspect ratio, and a square counts as
    // Portrait.
    if (eFakeFoldParallelTo == DisplayDuration.None) {
        return FoldingInfo(
            0.dp, //left
            0.dp,  //top
            0.dp,  //right
            0.dp,  //bottom
            false,  //isFolded
            width,     //windowDpWidth;
            height,     //windowDpHeight;
            if (width > height) FormFactor.Landscape else FormFactor.Portrait
        )
    }

    // A vertical hinge is used when Long is paired with a landscape window, or any other value
    // with a portrait window; otherwise the hinge is horizontal.
    if ((eFakeFoldParallelTo == DisplayDuration.Long) == (width > height)) {
        val centerX = width / 2

        val left = centerX - 2.dp
        val top = 0.dp
        val right = centerX + 2.dp
        val bottom = height
        // The pane is the part left of the hinge; for 800x400 with Long the hinge spans 398 to
        // 402, giving a 398x400 pane and Book.
        val windowDpWidth = left
        val windowDpHeight = height

        return FoldingInfo(
            left,
            top,
            right,
            bottom,
            true,
            windowDpWidth,
            windowDpHeight,
            if (windowDpWidth > windowDpHeight) FormFactor.BookSquat else FormFactor.Book
        )
    } else {
        val centerY = height / 2

        val left = 0.dp
        val top = centerY - 2.dp
        val right = width
        val bottom = centerY + 2.dp
        val windowDpWidth = width
        // The pane is the part above the hinge; for 400x800 with Long the hinge spans 398 to 402,
        // giving a 400x398 pane and Laptop.
        val windowDpHeight = top

        return FoldingInfo(
            left,
            top,
            right,
            bottom,
            true,
            windowDpWidth,
            windowDpHeight,
            if (windowDpWidth > windowDpHeight) FormFactor.Laptop else FormFactor.LaptopSkinny
        )
    }
}

fun ScreenConfiguration(windowState: WindowState, width:Dp, height:Dp, eFakeFoldParallelTo: DisplayDuration): FoldingInfo {
    val isDeviceBigEnoughForFolding = windowState.foldSizeDp >= 1.dp / 3
    // isUnFolded if flat and not a big phone
    if (windowState.hasFold && (windowState.foldState != FoldState.FLAT || isDeviceBigEnoughForFolding)) {
        // A hinge starting at left 0 is read as horizontal, with the pane above it (width by top);
        // any other hinge is vertical, with the pane left of it (left by height).
        return FoldingInfo(windowState.foldBoundsDp.left, //left
            windowState.foldBoundsDp.top,  //top
            windowState.foldBoundsDp.right,  //right
            windowState.foldBoundsDp.bottom,  //bottom
            true, //isFolded
            if (windowState.foldBoundsDp.left == 0.dp) width else windowState.foldBoundsDp.left,  //windowDpWidth;
            if (windowState.foldBoundsDp.left == 0.dp) windowState.foldBoundsDp.top else height,   //windowDpHeight;
            if (windowState.foldBoundsDp.left == 0.dp) if (width > windowState.foldBoundsDp.top) FormFactor.Laptop else FormFactor.LaptopSkinny else if (windowState.foldBoundsDp.left > height) FormFactor.BookSquat else FormFactor.Book
        )
    }
    // Devices without a qualifying fold get the same result as the size-only overload, including
    // any fake fold.
    return ScreenConfiguration(width = width, height=height, eFakeFoldParallelTo=eFakeFoldParallelTo)
}
