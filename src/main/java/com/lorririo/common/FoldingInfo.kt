package com.lorririo.common

import androidx.compose.ui.unit.Dp

/**
 * Keeps track of fold bounds, fold state, window size and device posture.
 */
class FoldingInfo(
    val foldL: Dp,
    val foldT: Dp,
    val foldR: Dp,
    val foldB: Dp,
    val isFolded: Boolean,
    val width: Dp,
    val height: Dp,
    val devicePosture: FormFactor
)
