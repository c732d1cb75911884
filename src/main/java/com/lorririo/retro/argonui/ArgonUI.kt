/*
 * Wraps composable content in the Argon theme with white content colour and measures the available
 * space with BoxWithConstraints. It then provides a ScreenConfiguration and a LayoutInfo through
 * composition locals. When an Activity can be found behind the Context, the window state is
 * remembered and the fake fold is driven by a boolean preference. Otherwise the raw constraints
 * and the caller's eFakeFoldParallelTo are used. The k* helpers read the current LayoutInfo, so
 * they only follow the real screen when called inside ArgonWrapper.
 */
package com.lorririo.retro.argonui

import com.microsoft.device.dualscreen.windowstate.rememberWindowState

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

import androidx.compose.ui.platform.LocalContext

import androidx.compose.ui.graphics.Color

import com.lorririo.common.DisplayDuration
import com.lorririo.common.LocalScreenConfiguration
import com.lorririo.common.ScreenConfiguration
import com.lorririo.common.booleanLiveData
import com.lorririo.retro.App
import com.lorririo.retro.theming.Theme_Argon

import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times

import androidx.compose.runtime.livedata.observeAsState

import androidx.compose.foundation.layout.BoxWithConstraints

import androidx.compose.ui.text.TextStyle

/**
 * Square size, in dp, of the fallback LayoutInfo.
 */
val kStandardDimension = 600

//// These are approximately the dimensions of the large screen of Surface Duo.

const val kDuoWidth = 2754
const val kDuoHeight = 1754

const val kDuoDensity = 2.875

/**
 * Converted to dp and truncated: 2754 / 2.875 ≈ 957.9 gives 957, and 1754 / 2.875 ≈ 610.08 gives
 * 610.
 */
const val kDuoWidthInt = (kDuoWidth/kDuoDensity).toInt()
const val kDuoHeightInt = (kDuoHeight/kDuoDensity).toInt()


private const val TAG = "argonui"
/**
 * The default is returned only when no provider sits above the reader; ArgonWrapper provides one
 * on both branches.
 */
val LocalLayoutInfo = compositionLocalOf {
    // this should never be needed, a value is always provided.
    LayoutInfo(kStandardDimension.dp, kStandardDimension.dp)
}

@Composable
fun ArgonWrapper(
    eFakeFoldParallelTo : DisplayDuration = DisplayDuration.None,
    content: @Composable() () -> Unit
) {
    // without an Activity there is no window state; carry on without it.
    var currentActivity = LocalContext.current.getBaseActivity()
    // Window state is only remembered when an Activity exists.
    val lWindowState = if (currentActivity!=null) {
        rememberWindowState(currentActivity)
    } else null

    Theme_Argon {
        CompositionLocalProvider(LocalContentColor provides Color.White) {
            BoxWithConstraints {
                // makes a list of composable lambdas. They will be called by the CompositionLocalProvider

                if (lWindowState==null) {
                    var foldingInfo = ScreenConfiguration(
                        maxWidth, maxHeight,
                        eFakeFoldParallelTo
                    )
                    CompositionLocalProvider(
                        LocalScreenConfiguration provides foldingInfo,
                        LocalLayoutInfo provides LayoutInfo(
                            maxWidth, maxHeight )
                    ) { // next level of recompose.
                        content()
                    }

                } else {
                    // remember keeps one LiveData per composition. The result is null when the
                    // prefs are unavailable, which leaves folding off.
                    val livedata = remember { App.sGetPrefsNullOK()?.booleanLiveData("PrefsKey_FakeFold",false) }
                    val pIsFoldingEnabled = livedata?.observeAsState()

                    // Only an observed value of exactly true selects Long; a null state, a null
                    // value or false all give None.
                    var foldingInfo = ScreenConfiguration(lWindowState, maxWidth, maxHeight,
                        if (pIsFoldingEnabled!=null && pIsFoldingEnabled.value == true) DisplayDuration.Long else DisplayDuration.None
                    )
                    // Here LayoutInfo takes its size from foldingInfo rather than from the raw
                    // constraints.
                    CompositionLocalProvider(
                        LocalScreenConfiguration provides foldingInfo,
                        LocalLayoutInfo provides LayoutInfo(
                            foldingInfo.width, foldingInfo.height )
                    )
                    { // next level of recompose.
                        content()
                    }

                }
            }
        }
    }
}

/**
 * Unwraps ContextWrapper layers recursively until an Activity is found. It returns null when the
 * chain ends in a context that is neither.
 */
private fun Context.getBaseActivity(): Activity? {
    if (this is Activity) return this
    if (this is ContextWrapper) return this.baseContext.getBaseActivity()
    return null
}

// the values give "bigger" numbers for larger screens.

@Composable
fun kUnits() : Dp = LocalLayoutInfo.current.units()
@Composable
fun kBannerHeight() : Dp = LocalLayoutInfo.current.smallerDim() / 6

@Composable
fun kRoundedRadius() : Dp = LocalLayoutInfo.current.roundedRadius()

@Composable
fun kTextStyle() : TextStyle = MaterialTheme.typography.h6

/**
 * Thirty-six units, twice kThin.
 */
@Composable
fun kThick() : Dp = 36 * kUnits()

@Composable
fun kThin() : Dp = 18 * kUnits()

@Composable
fun kButtonBorderThickness() : Dp = LocalLayoutInfo.current.buttonBorderThickness()

@Composable
fun kFocusScaleFactor() : Float = LocalLayoutInfo.current.focusScaleFactor()
