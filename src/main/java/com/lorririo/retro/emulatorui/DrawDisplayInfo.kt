/*
 * Composes an emulator screen from a layout map and a frame. It works out which control groups are
 * visible, arranges them around the emulated picture according to device posture, and draws the
 * picture from vector or raster data. DrawDisplayInfo filters the groups through ifVisible,
 * chooses the bottom-right group and swaps sides for southpaw, then calls pDrawDisplay once per
 * pane. Flat screens use one pane; book and laptop postures use two. pDrawDisplay measures the
 * groups in abstract units, picks a metapad placement, turns units into Dp with calcBasic, and
 * republishes that scale through LocalControlInfo for DrawDisplayPanel. DrawPixels renders frames
 * in a Canvas, and maybeTouch forwards raw touch events with the canvas size when a handler
 * exists.
 */
package com.lorririo.retro.emulatorui

import android.graphics.PointF
import android.graphics.Rect
import android.view.MotionEvent
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import androidx.compose.ui.unit.times
import com.lorririo.common.CommonUtils
import com.lorririo.common.EventRateCounter
import com.lorririo.common.FormFactor
import com.lorririo.common.LocalScreenConfiguration
import com.lorririo.retro.DrawRaster
import com.lorririo.retro.DrawVectors
import com.lorririo.retro.EControlCode
import com.lorririo.retro.Utils
import com.lorririo.retro.argonui.withArgonGradient
import com.lorririo.retro.argonui.withArgonGradientBottom
import com.lorririo.retro.argonui.withArgonGradientRight
import com.lorririo.retro.theming.gray222
import com.lorririo.retro.theming.gray444
import kotlin.math.max

private const val TAG = "emulatorui"

/**
 * The callbacks, colors, metrics and toggle values are bundled into one ControlInfo and provided
 * through LocalControlInfo, so descendants read them from the composition instead of taking them
 * as parameters.
 */
@Composable
fun DrawDisplayInfo(
    modifier: Modifier,
    uiLayout: Map<String, Any>,
    displayInfo: DisplayInfo?,
    toggleValues: Map<String, Boolean>?,
    emulatorColors: EmulatorColors,
    controlMetrics: ControlMetrics,
    doHaptic: () -> Unit,
    doClickSound: () -> Unit,
    doStick: (Int, Float, Float) -> Unit,
    doUIEvent: ((MotionEvent, IntSize) -> Unit)?,
    doControlCode: (EControlCode, Boolean) -> Unit,
    doToggle: (String, Boolean) -> Unit,
    defaultFocusRequester: FocusRequester?,
    topFocusRequester: FocusRequester,
    southpaw: Boolean,
    isLeanback: Boolean,
    onscreenControls: String,
    startedByTouch: Boolean,
    hasExternalController: Boolean
) {
    // Without a frame description nothing is composed, including the focusable box and the initial
    // focus request below.
    if (null == displayInfo) return
    // The counter is remembered so that one instance survives recompositions; tallying here counts
    // compositions of this function.
    val myTally by remember { mutableStateOf(EventRateCounter("DrawDisplayInfo")) }
    myTally.tallyAndMaybeEmit()

    // A non-null default focus requester is read as metapad mode. It forces metapad groups visible
    // through isVFolded and, together with an external controller, drives the initial focus
    // request.
    val metapadActive = defaultFocusRequester != null

    // This is a var because it is replaced at the ifVisible call by a copy with visibility
    // applied.
    var theUIThings = make_UIThings(uiLayout)
    // Only a Boolean true under TouchEnabled counts; a missing key or any other value disables
    // touch forwarding.
    val touchEnabled = uiLayout["TouchEnabled"] == true
    // When touch is disabled the handler becomes null, so maybeTouch in DrawPixels returns the
    // canvas modifier without a touch filter.
    val useDoUIEvent: ((MotionEvent, IntSize) -> Unit)? = if (touchEnabled) doUIEvent else null
    // The drag detector has empty callbacks, so drags over the whole box are recognised but do
    // nothing. The focus requester is attached before focusable so that topFocusRequester targets
    // this box.
    val aModifier = modifier
        .pointerInput(Unit) {
            detectDragGestures(
                onDragStart = {},
                onDragEnd = {},
                onDragCancel = {},
                onDrag = { _, _ -> }
            )
        }
        .focusRequester(topFocusRequester)
        .focusable()
    Box(modifier = aModifier, contentAlignment = Alignment.TopStart) {
        // Descendants see a view configuration built from the current one by
        // ViewConfiguration_TinyTouchSlop, along with the shared ControlInfo.
        CompositionLocalProvider(
            LocalViewConfiguration provides ViewConfiguration_TinyTouchSlop(LocalViewConfiguration.current),
            LocalControlInfo provides ControlInfo(
                emulatorColors,
                controlMetrics,
                doHaptic,
                doClickSound,
                doStick,
                useDoUIEvent,
                doControlCode,
                doToggle,
                toggleValues,
                defaultFocusRequester
            )
        ) {
            // If touch is enabled, controls always show. Otherwise they never show on leanback.
            // Off leanback, "Never" hides them, "Always" shows them, and any other value shows
            // them only when the session was started by touch or no external controller is
            // attached.
            val showControls =
                touchEnabled || (!isLeanback && ("Never" != onscreenControls
                        && (("Always" == onscreenControls) || startedByTouch || !hasExternalController)
                        ))
            val screenConfiguration = LocalScreenConfiguration.current
            // The metapad group's visibility follows this value, so it shows on folded screens or
            // in metapad mode.
            val isVFolded = screenConfiguration.isFolded || (metapadActive)
            theUIThings = ifVisible(theUIThings, showControls, isVFolded, isLeanback)

            val posture = screenConfiguration.devicePosture
            // The solo variant is used when the posture is a book or there is no left-bottom
            // group, but only if a solo variant exists. For example, a book posture with no solo
            // variant still gets rightBottomNormal.
            val mainBottom =
                if ((posture.isBook || null == theUIThings.leftBottom) && null != theUIThings.rightBottomSolo) theUIThings.rightBottomSolo
                else theUIThings.rightBottomNormal
            // With southpaw the two bottom groups trade sides, so the main group ends up on the
            // left.
            val leftBottom = if (southpaw) mainBottom else theUIThings.leftBottom
            val rightBottom = if (southpaw) theUIThings.leftBottom else mainBottom

            // This wraps DrawPixels as a lambda so that each pane can be told separately whether
            // it shows the picture.
            val tryPixels: (@Composable (Modifier, DisplayInfo) -> Unit)? =
                if (null == displayInfo) null else { modifierInfo, pixelInfo ->
                    DrawPixels(modifierInfo, pixelInfo)
                }

            val gradStart = gray222
            val gradEnd = gray444

            // Each posture decides how many panes are drawn and which pane gets the picture and
            // which control groups. Postures not listed draw no pane at all.
            when (posture) {
                // A single pane the size of the screen holds the picture and every group. Bottom
                // groups are centered when solo only in portrait.
                FormFactor.Landscape, FormFactor.Portrait -> {
                    val fixeds = Modifier.requiredSize(
                        screenConfiguration.width,
                        screenConfiguration.height
                    )
                    pDrawDisplay(
                        fixeds.withArgonGradient(gradStart, gradEnd),
                        false, false, posture == FormFactor.Portrait,
                        tryPixels, displayInfo, leftBottom, rightBottom,
                        theUIThings.leftTop,
                        theUIThings.rightTop,
                        theUIThings.metapad,
                        theUIThings.midCol, theUIThings.midRow
                    )
                }

                // Two panes of the full screen size are aligned to opposite edges. The left pane
                // holds the top groups, metapad, middle groups and the left-bottom group with no
                // picture. The right pane holds the picture and only the right-bottom group.
                FormFactor.Book, FormFactor.BookSquat -> {
                    val foldWidth = screenConfiguration.width
                    val foldHeight = screenConfiguration.height
                    val fixedMax = Modifier.requiredSize(foldWidth, foldHeight)
                    pDrawDisplay(
                        fixedMax.align(Alignment.TopStart).withArgonGradient(gradStart, gradEnd),
                        false, false, true,
                        null, null, // no pixels
                        leftBottom, null,
                        theUIThings.leftTop, theUIThings.rightTop,
                        theUIThings.metapad,
                        theUIThings.midCol, theUIThings.midRow
                    )
                    val rightPane = fixedMax.align(Alignment.TopEnd).withArgonGradientRight(
                        gradStart, gradEnd
                    )
                    pDrawDisplay(
                        rightPane,
                        false, false, true,
                        tryPixels, displayInfo,
                        null, rightBottom,
                        null, null, null, null, null
                    )
                }

                // The lower pane holds all control groups with lowerScreen set and no picture. The
                // upper pane holds only the picture.
                FormFactor.Laptop, FormFactor.LaptopSkinny -> {
                    val foldWidth = screenConfiguration.width
                    val foldHeight = screenConfiguration.height
                    val fixedMax = Modifier.requiredSize(foldWidth, foldHeight)
                    val lowerPane = fixedMax.align(Alignment.BottomStart).withArgonGradientBottom(
                        gradStart, gradEnd
                    )
                    pDrawDisplay( // lower
                        lowerPane,
                        true, false, false,
                        null, null, // no pixels
                        theUIThings.leftTop, theUIThings.rightTop,
                        leftBottom, rightBottom,
                        theUIThings.metapad,
                        theUIThings.midCol, theUIThings.midRow
                    )
                    val upperPane = fixedMax.align(Alignment.TopStart).withArgonGradient(
                        gradStart, gradEnd
                    )
                    pDrawDisplay( // upper
                        upperPane,
                        false, false, false,
                        tryPixels, displayInfo,
                        null, null,
                        null, null, null, null, null
                    )
                }

                else -> {}
            }

            // On folded screens in internal builds, a magenta box is drawn over the fold
            // rectangle. It is offset by foldL and foldT and sized to the fold's width and height.
            if (
                screenConfiguration.isFolded && Utils.sIsInternalBuild()
            ) {
                Box(
                    modifier = Modifier
                        .padding(
                            start = screenConfiguration.foldL,
                            top = screenConfiguration.foldT,
                            end = 0.dp,
                            bottom = 0.dp
                        )
                        .width(screenConfiguration.foldR - screenConfiguration.foldL)
                        .height(screenConfiguration.foldB - screenConfiguration.foldT)
                        .background(Color.Magenta)
                )
            }

            // The effect is keyed on showMetaPad, so the initial focus request runs on first
            // composition and again whenever showMetaPad flips.
            val showMetaPad = hasExternalController && metapadActive
            LaunchedEffect(showMetaPad) {
                requestInitialFocus(showMetaPad, defaultFocusRequester, topFocusRequester)
            }
        }
    }

}

/**
 * Draws one frame into a Canvas sized by the modifier. The type of displayInfo.data picks the
 * renderer: FloatArray goes to vectors, Array to raster, IntSize to a solid fill. Any other type
 * draws nothing.
 */
@Composable
internal fun DrawPixels(
    modifier: Modifier, // may have touch
    displayInfo: DisplayInfo
) {
    val tallyCounter by remember { mutableStateOf(EventRateCounter("DrawPixels")) }

    // One counter tallies every draw pass. This one tallies only passes where the frame's hash
    // code differs from the previous pass.
    val tallyCounter_Changed by remember { mutableStateOf(EventRateCounter("DrawPixels_Changed")) }
    // The hash starts at 0, so the first draw counts as a change unless the frame's hash is itself
    // 0.
    var priorHashCode by remember { mutableStateOf(0) }
    Canvas(
        modifier = maybeTouch(modifier, LocalControlInfo.current.doUIEvent),
        onDraw = {
            tallyCounter.tallyAndMaybeEmit()
            val hashCode = displayInfo.hashCode()
            if (priorHashCode != hashCode) {
                priorHashCode = hashCode
                tallyCounter_Changed.tallyAndMaybeEmit()
            }

            val canvas = this.drawContext.canvas
            val nativeCanvas = canvas.nativeCanvas
            val dstRect = Rect(0, 0, this.size.width.toInt(), this.size.height.toInt())
            when (val unwrapped = displayInfo.data) {
                is FloatArray -> {
                    // Vector data is drawn into the full canvas rectangle with a black color
                    // argument, a factor of 1f, and the frame's colorize and bloom settings.
                    DrawVectors.sDraw(
                        nativeCanvas,
                        dstRect,
                        Color.Black.toArgb(),
                        unwrapped,
                        1f,
                        displayInfo.colorize,
                        displayInfo.bloom
                    )
                }

                is Array<*> -> {
                    // Raster data is handed to DrawRaster as is, to be drawn into the full canvas
                    // rectangle.
                    DrawRaster.sDraw(
                        nativeCanvas, dstRect,
                        unwrapped
                    )
                }

                is IntSize -> {
                    // A bare size carries no pixels, so the whole canvas is filled with one fixed
                    // color.
                    this.drawRect(Color(0xFF888800), Offset.Zero, size)
                }

                else -> {}
            }
        })
}

/**
 * Returns the modifier unchanged when there is no handler. Otherwise it records the laid-out size
 * and passes every MotionEvent together with that size to the handler.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun maybeTouch(
    modifier: Modifier,
    doUIEvent: ((MotionEvent, IntSize) -> Unit)?
): Modifier {
    if (null == doUIEvent) return modifier
    // The size stays IntSize.Zero until the first layout pass, so an event arriving before then is
    // reported with a zero size.
    var size by remember { mutableStateOf(IntSize.Zero) }
    return modifier
        .onGloballyPositioned { coordinates -> size = coordinates.size }
        .pointerInteropFilter {
            doUIEvent(it, size)
            // Returning true claims every event, so pointer handlers after this filter do not
            // receive them.
            true
        }
}

/**
 * Scales each unit margin and the basic size by scale Dp per unit. For example, a marginXInner of
 * 0.5 at 40dp gives 20dp, and a basic size of 3×2 gives 120dp by 80dp.
 */
private fun PaddingDim(scale: Dp, thing: UIThing): PaddingDim {
    return PaddingDim(
        thing.marginXInner * scale,
        thing.marginXOuter * scale,
        thing.marginYInner * scale,
        thing.marginYOuter * scale,
        DpSize(thing.basicWidth * scale, scale * thing.basicHeight)
    )
}

/**
 * Multiplies both components of the point by the Dp; this gives the same result as PointF.times
 * with the operands swapped.
 */
fun Dp.times(pt: PointF): DpSize {
    return DpSize(
        pt.x * this, this * pt.y
    )
}

fun PointF.times(f: Dp): DpSize {
    return DpSize(
        x * f, y * f
    )
}

/**
 * Calls [position] with [UIThingOverAll]'s margins and size at [basic] Dp per unit.
 */
@Composable
internal fun drawMetapadSized(basic: Dp, UIThingOverAll: UIThing, position: @Composable (PaddingDim) -> Unit) =
    position(PaddingDim(basic, UIThingOverAll))

/**
 * Total width in units, counting both margins. A null group counts as 0, so absent groups take no
 * room. For example, a basicWidth of 3 with an outer margin of 0.5 and an inner margin of 0.25
 * gives 3.75.
 */
private fun widthOf(thing: UIThing?) =
    if (null == thing) 0f
    else thing.basicWidth + thing.marginXOuter + thing.marginXInner

/**
 * Total height in units with both vertical margins, and 0 for a null group.
 */
internal fun heightOf(thing: UIThing?) =
    if (null == thing) 0f
    else thing.basicHeight + thing.marginYOuter + thing.marginYInner

/**
 * Packs a group's width and height in units into a PointF.
 */
private fun sizeOf(thing: UIThing?) = PointF(widthOf(thing), heightOf(thing))

/**
 * MetapadToggle groups are never changed. Touch groups hide only on leanback when controls are
 * hidden. Control groups follow showControls. Unlisted groups pass through. Metapad groups follow
 * isVFolded, except middle groups on leanback or ARC, and any metapad group on WSA, which keep
 * their own visibility.
 */
private fun ifVisible(
    thing: UIThing,
    showControls: Boolean,
    isVFolded: Boolean,
    isLeanback: Boolean,
    isMiddle: Boolean = false
): UIThing {
    if (thing.group == EGroup.MetapadToggle) return thing
    if (thing.group == EGroup.Touch) return thing.ifVisible(!isLeanback || showControls)
    if (thing.group == EGroup.Metapad) {
        // Because && binds tighter than ||, the WSA check applies to every metapad group, not only
        // middle ones.
        if (isMiddle && (isLeanback || CommonUtils.sIsARC()) || CommonUtils.sIsWSA()) return thing
        return thing.ifVisible(isVFolded)
    }
    return if (thing.group == EGroup.Control) thing.ifVisible(showControls) else thing
}

/**
 * Applies the per-group rules to each slot. Null slots stay null, and only midCol and midRow are
 * marked as middle groups.
 */
private fun ifVisible(
    things: UIThings,
    showControls: Boolean,
    isVFolded: Boolean,
    isLeanback: Boolean
): UIThings {
    return things.copy(
        things.leftBottom?.let { ifVisible(it, showControls, isVFolded, isLeanback) },
        things.rightBottomNormal?.let { ifVisible(it, showControls, isVFolded, isLeanback) },
        things.rightBottomSolo?.let { ifVisible(it, showControls, isVFolded, isLeanback) },
        things.leftTop?.let { ifVisible(it, showControls, isVFolded, isLeanback) },
        things.rightTop?.let { ifVisible(it, showControls, isVFolded, isLeanback) },
        things.metapad?.let { ifVisible(it, showControls, isVFolded, isLeanback) },
        things.midCol?.let { ifVisible(it, showControls, isVFolded, isLeanback, true) },
        things.midRow?.let { ifVisible(it, showControls, isVFolded, isLeanback, true) }
    )
}

/**
 * Lays out one pane. It measures the control groups in units, chooses the arrangement and metapad
 * placement that give the largest scale, and provides that scale as controlMetrics.basic to
 * DrawDisplayPanel.
 */
@Composable
internal fun pDrawDisplay(
    modifier: Modifier = Modifier,
    lowerScreen: Boolean = false, // otherwise upper
    centerTopIfSolo: Boolean = false, // othwise as is
    centerBotIfSolo: Boolean = false, // othwise as is
    doPixels: (@Composable (Modifier, DisplayInfo) -> Unit)? = null,
    displayInfo: DisplayInfo? = null,
    leftBottom: UIThing? = null,
    rightBottom: UIThing? = null,
    leftTop: UIThing? = null,
    rightTop: UIThing? = null,
    metapad: UIThing? = null,
    midCol: UIThing? = null,
    midRow: UIThing? = null
) {
    // A 0.6 alpha layer is built here and passed to the panel, which decides what it fades.
    val maybeFadedModifier = Modifier.graphicsLayer(alpha = 0.6f)

    val stopwatch by remember { mutableStateOf(EventRateCounter("pDrawDisplay")) }
    stopwatch.tallyAndMaybeEmit()

    BoxWithConstraints(modifier) {

        // A square pane counts as wide.
        val isWide = maxWidth >= maxHeight

        val topHeight = max(heightOf(leftTop), heightOf(rightTop))
        val bottomHeight = max(heightOf(leftBottom), heightOf(rightBottom))
        // The row width is the wider of the two bottom groups side by side and the two top groups
        // side by side.
        val rowWidth = max(
            widthOf(leftBottom) + widthOf(rightBottom),
            widthOf(leftTop) + widthOf(rightTop)
        )
        val leftHeight = heightOf(leftBottom) + heightOf(leftTop)
        val rightHeight = heightOf(rightBottom) + heightOf(rightTop)

        var layoutSize: PointF
        val placement: MetapadPlacement?
        if (null != metapad) {
            // The wider top group is doubled, so both sides reserve equal width around a centered
            // metapad. The bottom row is measured the same way.
            val topRow = PointF(max(widthOf(leftTop), widthOf(rightTop)) * 2, topHeight)
            val bottomRow = PointF(2 * max(widthOf(leftBottom), widthOf(rightBottom)), bottomHeight)
            val metasize = sizeOf(metapad)
            val spacingWeight = LocalControlInfo.current.controlMetrics.spacingWeight

            // There are four candidate arrangements: the metapad beside the top row, between the
            // rows, beside the bottom row, or beside both rows stacked. The last two add
            // spacingWeight to the metapad's height.
            val sizeTop = PointF(
                max(topRow.x + metasize.x, bottomRow.x),
                max(topRow.y, metasize.y + 0) + bottomRow.y
            )
            val sizeMid = PointF(
                max(max(topRow.x, metasize.x), bottomRow.x),
                topRow.y + metasize.y + bottomRow.y
            )
            val sizeBot = PointF(
                max(topRow.x, metasize.x + bottomRow.x),
                topRow.y + max(metasize.y + spacingWeight, bottomRow.y)
            )
            val sizeSpan = PointF(
                max(topRow.x, bottomRow.x) + metasize.x,
                max(metasize.y + spacingWeight, topRow.y + bottomRow.y)
            )
            // Each candidate is converted to the Dp-per-unit scale it would get in this pane.
            val basicTop = calcBasic(maxWidth, maxHeight, sizeTop.x, sizeTop.y)
            val basicMid = calcBasic(maxWidth, maxHeight, sizeMid.x, sizeMid.y)
            val basicBot = calcBasic(maxWidth, maxHeight, sizeBot.x, sizeBot.y)
            val basicSpan = calcBasic(maxWidth, maxHeight, sizeSpan.x, sizeSpan.y)

            // pick the metapad placement that allows the largest basic size
            layoutSize = sizeTop
            // This picks the candidate with the largest scale. Comparisons are strict, so ties go
            // to the later candidate, and Span wins any tie it is part of. For example, Top 30dp,
            // Mid 35dp, Bot 32dp and Span 28dp leads to the Mid branch and picks Mid.
            if (basicTop > basicMid) {
                if (basicTop > basicBot) {
                    if (basicTop > basicSpan) {
                        placement = MetapadPlacement.Top
                    } else {
                        placement = MetapadPlacement.Span
                        layoutSize = sizeSpan
                    }
                } else if (basicBot > basicSpan) {
                    placement = MetapadPlacement.Bot
                    layoutSize = sizeBot
                } else {
                    placement = MetapadPlacement.Span
                    layoutSize = sizeSpan
                }
            } else if (basicMid > basicBot) {
                if (basicMid > basicSpan) {
                    placement = MetapadPlacement.Mid
                    layoutSize = sizeMid
                } else {
                    placement = MetapadPlacement.Span
                    layoutSize = sizeSpan
                }
            } else if (basicBot > basicSpan) {
                placement = MetapadPlacement.Bot
                layoutSize = sizeBot
            } else {
                placement = MetapadPlacement.Span
                layoutSize = sizeSpan
            }
        } else {
            // Without a metapad, a middle row is used on a lower screen or a tall pane. It adds
            // its height and one outer margin below the rows, and it counts both outer margins in
            // its width.
            layoutSize = if (null != midRow && (lowerScreen || !isWide)) {
                PointF(
                    max(midRow.basicWidth + midRow.marginXOuter * 2, rowWidth),
                    topHeight + bottomHeight + midRow.basicHeight + midRow.marginYOuter
                )
            } else if (null != midCol) {
                PointF(
                    max(rowWidth, midCol.basicWidth + midCol.marginXOuter),
                    midCol.basicHeight + midCol.marginYOuter * 2 + heightOf(rightBottom) + heightOf(rightTop)
                )
            } else {
                // With no middle group, the pane needs the row width by the taller side column.
                // For example, a row width of 8 with side heights of 5 and 6 gives 8 by 6 units.
                PointF(rowWidth, max(leftHeight, rightHeight))
            }
            placement = null
        }

        // This is the Dp-per-unit scale for the chosen layout. Only controlMetrics.basic is
        // replaced for this pane's children; the rest of ControlInfo is copied unchanged.
        val aspectScale = calcBasic(maxWidth, maxHeight, layoutSize.x, layoutSize.y)
        val oldControlInfo = LocalControlInfo.current
        val oldControlMetrics = oldControlInfo.controlMetrics
        CompositionLocalProvider(
            LocalControlInfo provides
                    oldControlInfo.copy(controlMetrics = oldControlMetrics.copy(basic = aspectScale))
        ) {
            DrawDisplayPanel(
                aspectScale, topHeight, bottomHeight,
                doPixels, displayInfo, maxHeight, maxWidth, metapad, placement,
                maybeFadedModifier,
                midRow, lowerScreen, isWide, midCol, rightTop, rightBottom, leftBottom, centerBotIfSolo,
                this@BoxWithConstraints, leftTop, centerTopIfSolo
            )
        }
    }
}

/**
 * With no groups every unit size is 0, so dividing by it gives an infinite Dp. The quarter-of-pane
 * and 120dp caps in calcBasic then set the scale.
 */
@Preview
@Composable
private fun Preview_pDrawDisplay() {
    CompositionLocalProvider(LocalControlInfo provides ControlInfo_Preview()) {
        pDrawDisplay()
    }
}

/**
 * Returns width over height of the frame data, and 1f for null or an unknown type. For IntSize, a
 * zero height gives an infinite or NaN ratio.
 */
internal fun aspectRatioOf(unwrapped: Any?): Float {
    return if (unwrapped is FloatArray) DrawVectors.sAspectRatio(unwrapped)
    else if (unwrapped is Array<*>) DrawRaster.sAspectRatio(unwrapped)
    else if (unwrapped is IntSize) unwrapped.width.toFloat() / unwrapped.height
    else 1f
}

// Largest basic size that fits the layout, at most a quarter of the space and 120dp
private fun calcBasic(maxWidth: Dp, maxHeight: Dp, basicWidth: Float, basicHeight: Float): Dp =
    min(
        120.dp,
        min(
            min(
                maxHeight / basicHeight,
                maxWidth / basicWidth
            ),
            min(
                maxHeight / 4,
                maxWidth / 4
            )
        )
    )
