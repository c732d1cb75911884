/*
 * A Compose slider-like ribbon that draws an inset inner track, a tick at the current value and a
 * row of subticks, and maps touches along the track to a fraction reported through a callback.
 * Touch events run through ourTouchHandler, which turns a pixel offset into a value and reports
 * it, with a change amount during drags. The Canvas block draws from the value passed back in, so
 * the caller must feed reported values back for the tick to move. ribbonAttributesFromMap and
 * tickAttributesFromMap build the drawing settings from loosely typed maps, with a default for
 * each missing key. The preview wires four orientation and wrap combinations to local state.
 */
package com.lorririo.retro.emulatorui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.math.sign

private const val TAG = "emulatorui"
//=======================================================================================================================
//============ Ribbon ===================================================================================================
//=======================================================================================================================

@Preview
@Composable
private fun Preview_Ribbon() {
    CompositionLocalProvider(
        LocalViewConfiguration provides ViewConfiguration_TinyTouchSlop(LocalViewConfiguration.current)
    ) {
        // For each ribbon, add a row that displays a ribbon and
        // a readout of the ribbon's value and diff value.

        class RibbonPreviewInfo(
            val label: String,
            vertical: Boolean,
            val startingValue: Float,
            val wraps: Boolean,
        ) {
            /**
             * Only Vertical and Wraps are given, so every other setting takes the defaults in
             * ribbonAttributesFromMap: 10 subticks, 0.35/0.2 insets and the gray colors.
             */
            val ribbonAttributes = ribbonAttributesFromMap(mapOf("Vertical" to vertical, "Wraps" to wraps))
        }

        val allRibbonPreviewInfo = listOf(
            RibbonPreviewInfo("Vertical, no wrap", true, 0f, false),
            RibbonPreviewInfo("Horizontal, no wrap", false, 0f, false),
            RibbonPreviewInfo("Vertical wrap", true, 0f, true),
            RibbonPreviewInfo("Horizontal wrap", false, 0f, true),
        )

        Column {
            allRibbonPreviewInfo.forEach { rpi ->
                // The current value reflects the state of the ribbon.
                val currentState = remember { mutableStateOf<Float?>(rpi.startingValue) }
                val diffState = remember { mutableStateOf<Float?>(null) }
                val currentValue = currentState.value
                val diffValue = diffState.value
                val vertical = rpi.ribbonAttributes.vertical

                Row {
                    Text(rpi.label)
                    // The value is shown to three decimals and the diff with a forced sign, for
                    // example +0.050 during a downward or rightward drag.
                    Text(if (currentValue == null) "nul" else "%.3f".format(currentValue))
                    Text(if (diffValue == null) " Nul" else "%+.3f".format(diffValue))
                    // After a release the current state becomes null and the ribbon is given 0f,
                    // so its tick returns to the start of the track.
                    Ribbon(
                        modifier = Modifier.size(
                            if (vertical) 40.dp else 200.dp,
                            if (vertical) 200.dp else 40.dp
                        ),
                        attributes = rpi.ribbonAttributes,
                        value = currentValue ?: 0f,
                        doValue = { value, diff -> currentState.value = value; diffState.value = diff }
                    )
                }
            }
        }
    }
}

// A ribbon's report: its value (null on release) and, while dragging, the change since the last report
typealias DoRibbonValue = (Float?, Float?) -> Unit

// Reads and writes the value that the ribbon previews' handlers share
internal object RibbonsOutput {
    fun readOutput(output: MutableState<Float>): Float = output.value
    fun writeOutput(output: MutableState<Float>, value: Float) { output.value = value }
}

/**
 * The caller owns the value: touches only call doValue, and the drawing reads the value parameter,
 * not the touch position.
 */
@Composable
fun Ribbon(
    modifier: Modifier,
    attributes: RibbonAttributes,
    value: Float,
    doValue: DoRibbonValue,
) {
    // This is seeded once from the first value and afterwards holds the fraction from the latest
    // touch event; drag diffs are measured against it.
    val priorValue = remember { mutableStateOf(value) }
    // Chooses between the touched and normal inner background colors when the canvas draws.
    val isPressed = remember { mutableStateOf(false) }

    fun ourTouchHandler(
        size: IntSize,
        offset: Offset?,
        pressed: Boolean,
        released: Boolean
    ) {

        // A null offset is handled like a release: the pressed look is cleared and null is
        // reported for both value and diff.
        if (offset == null) {
            isPressed.value = false
            doValue(null, null)
            return
        }
        // The offset is measured from the start of the inner track and divided by the inner
        // length. Example: height 200 with insetT and insetB 0.2 gives a span of 120; a touch at
        // y=80 gives (80-40)/120 ≈ 0.333. Results are not clamped, so touches in the inset margins
        // give values below 0 or above 1, and vertical values grow downward.
        val (ourOffset, ourSpan) = if (attributes.vertical) {
            (offset.y - size.height * attributes.insetT) to
                    (size.height * (1 - attributes.insetB - attributes.insetT))
        } else {
            (offset.x - size.width * attributes.insetL) to
                    (size.width * (1 - attributes.insetR - attributes.insetL))
        }
        val ourValue = ourOffset / ourSpan

        // Release is tested before press, so an event flagged as both reports null. A press
        // reports the value with a null diff.
        when {
            released -> {
                isPressed.value = false
                doValue(null, null)
            }

            // A drag reports the value with its change since the last event. Example: prior 0.30
            // and now 0.35 gives a diff of +0.05.
            pressed -> {
                isPressed.value = true
                doValue(ourValue, null)
            }

            else -> {
                // Drag
                doValue(ourValue, ourValue - priorValue.value)
            }
        }
        // The prior value is updated on press, drag and release alike, so the first drag diff
        // after a press is measured from the press point.
        priorValue.value = ourValue
    }

    Canvas(
        modifier = modifier
            .fillMaxSize()
            .touchHandler { size, offset, pressed, released ->
                ourTouchHandler(size, offset, pressed, released)
            },
    ) {
        val canvasW = size.width
        val canvasH = size.height

        // The edges of the inner track in pixels. Example: a 40×200 vertical ribbon with default
        // insets gives l=14, r=26, t=40, b=160, so w=12 and h=120.
        val l = canvasW * attributes.insetL
        val t = canvasH * attributes.insetT
        val r = canvasW * (1 - attributes.insetR)
        val b = canvasH * (1 - attributes.insetB)

        val w = r - l
        val h = b - t

        val offsetInner = Offset(l, t)
        val sizeInner = Size(w, h)

        // Draw the outside of the ribbon.
        drawRect(attributes.colorOuter, size = size)

        // Clip the following to inside the outer boundary.
        clipRect(l, t, r, b, ClipOp.Intersect) {
            // Draw the inside of the ribbon.
            val colorInner = if (isPressed.value)
                attributes.colorBgTouched
            else
                attributes.colorBgNormal
            // Because of the clip, every drawRect from here on shows only inside the inner track;
            // parts of ticks that fall outside it are cut off.
            drawRect(colorInner, offsetInner, sizeInner)

            // Draw yet another rectangle on the inside
            // of the ribbon, to represent the 'tick' (if any)

            if (attributes.vertical) {
                // Draw tick, if any
                attributes.tickAttributes?.takeIf{it.isDrawable}?.let { tickAttrs ->
                    val cs = tickAttrs.crossStart
                    val ce = tickAttrs.crossEnd

                    // CrossStart and CrossEnd are fractions of the track's width; the default 0 to
                    // 1 spans it fully. Thickness is a fraction of the track's length, so 0.05 of
                    // h=120 gives a tick 6 px tall.
                    val x0 = l + w * cs
                    val tickSize = Size(w * (ce - cs), h * tickAttrs.thickness)

                    // Compute offset for tick rect; when wrapping, also draw the copies above and below
                    val tickOffset =
                        if (!attributes.wraps) {
                            // Without wrapping the tick's top edge moves over h minus its own
                            // height, so value 0 puts it flush at t and value 1 flush at b.
                            // Example: value 0.5 gives t + 114×0.5 = t+57.
                            val verticalRange = h - tickSize.height
                            Offset(x0, t + verticalRange * value)
                        } else {
                            // With wrapping the tick is centered on the value, and copies one
                            // track length above and below are also drawn. The part clipped off
                            // one end then shows at the other; at value 0 the tick's lower half
                            // shows at the top and its upper half at the bottom.
                            val verticalPos = t + (h * value) - tickSize.height / 2
                            drawRect(tickAttrs.color, Offset(x0, verticalPos), tickSize)
                            drawRect(tickAttrs.color, Offset(x0, verticalPos - h), tickSize)
                            Offset(x0, verticalPos + h)
                        }
                    drawRect(tickAttrs.color, tickOffset, tickSize)
                }
                // Draw subticks, if any
                attributes.subtickAttributes?.takeIf{it.isDrawable}?.let { subtickAttrs ->
                    // Compute offset and size for subtick rect
                    val cs = subtickAttrs.crossStart
                    val ce = subtickAttrs.crossEnd

                    val x0 = l + w * cs
                    val tickSize = Size(w * (ce - cs), h * subtickAttrs.thickness)

                    // Without wrapping, i runs from -n to n, giving 2n+1 subticks spaced 1/n apart
                    // and offset by half a spacing, shifted by the value. Those outside the track
                    // are clipped. Example: n=10 and value 0 give positions -0.95 to 1.05, with
                    // the first visible one at 0.05.
                    if (! attributes.wraps) {
                        // The span is shortened by the main tick's thickness so subticks move on
                        // the same scale as the non-wrapping tick. This uses the tick's thickness
                        // even when the tick is not drawable.
                        val subtickSpanV = if (attributes.tickAttributes == null) 0f
                        else h * attributes.tickAttributes.thickness
                        for (i in (-attributes.subtickCount)..attributes.subtickCount) {
                            val vert = value + (i + 0.5f) / attributes.subtickCount
                            val va =
                                t + vert * (h - subtickSpanV) - tickSize.height / 2
                            val subtickPos = Offset(x0, va)
                            drawRect(subtickAttrs.color, subtickPos, tickSize)
                        }
                    } else {
                        // Running i from 0 to n gives n+1 subticks, but the first and last differ
                        // by exactly 1 and wrap to the same spot, so n distinct positions show.
                        for (i in 0..attributes.subtickCount) {
                            val vert = value + i.toFloat()/attributes.subtickCount
                            // Have to wrap a possibly negative as positive.
                            val vertRemainder = vert %  1f
                            val vertWrapped = if (vertRemainder == 0f  || vertRemainder.sign == 1f.sign) vertRemainder else vertRemainder + 1f
                            val verticalPos = t + h * vertWrapped - tickSize.height / 2
                            val subTickOffset = Offset(x0, verticalPos)
                            drawRect(subtickAttrs.color, subTickOffset, tickSize)
                        }
                    }
                }
            } else {
                // Horizontal orientation

                // Draw tick, if any
                attributes.tickAttributes?.takeIf{it.isDrawable}?.let { tickAttrs ->
                    // Compute offset and size for tick rect
                    val cs = tickAttrs.crossStart
                    val ce = tickAttrs.crossEnd

                    val y0 = t + h * cs  // y offset to upper end of 'cross' span
                    // In horizontal mode the axes swap: thickness is a fraction of the width and
                    // the cross span a fraction of the height.
                    val tickSize = Size(w * tickAttrs.thickness, h * (ce - cs))

                    val tickOffset =
                        if (!attributes.wraps) {
                            // This mirrors the vertical case: the tick's left edge moves over w
                            // minus its width, so it stays inside the track from value 0 to 1.
                            val horizontalRange = w - tickSize.width
                            Offset(l + horizontalRange * value, y0)
                        } else {
                            // Centered on the value, with copies one track width to the left and
                            // right so a tick clipped at one end shows at the other.
                            val horizontalPos = l + w * value - tickSize.width / 2
                            drawRect(tickAttrs.color, Offset(horizontalPos, y0), tickSize)
                            drawRect(tickAttrs.color, Offset(horizontalPos - w, y0), tickSize)
                            Offset(horizontalPos + w, y0)
                        }
                    drawRect(tickAttrs.color, tickOffset, tickSize)
                }

                // Draw subticks, if any
                attributes.subtickAttributes?.takeIf{it.isDrawable}?.let { subtickAttrs ->
                    // Compute offset and size for subtick rect
                    val cs = subtickAttrs.crossStart
                    val ce = subtickAttrs.crossEnd

                    val y0 = t + h * cs  // y offset to upper end of 'cross' span
                    val subTickSize = Size(w * subtickAttrs.thickness, h * (ce - cs))

                    if (!attributes.wraps) {
                        // The subticks' travel is shortened by the tick's width, matching the
                        // non-wrapping tick's scale.
                        val subtickSpanH = if (attributes.tickAttributes == null) 0f
                        else w * attributes.tickAttributes.thickness
                        for (i in (-attributes.subtickCount)..attributes.subtickCount) {
                            val horiz = value + (i + 0.5f)/attributes.subtickCount
                            val xa = l + horiz * (w - subtickSpanH) - subTickSize.width / 2
                            val subtickPos = Offset(xa, y0)
                            drawRect(subtickAttrs.color, subtickPos, subTickSize)
                        }
                    } else {
                        for (i in 0..attributes.subtickCount) {
                            val horiz = value + i.toFloat() / attributes.subtickCount
                            // A negative remainder is shifted up by 1 so each subtick lands within
                            // the track, for example -0.25 becomes 0.75.
                            val horizRemainder = horiz %  1f
                            val horizWrapped =
                                if (horizRemainder == 0f || horizRemainder.sign == 1f.sign)
                                    horizRemainder else horizRemainder + 1f
                            val xa = l + w * horizWrapped - subTickSize.width / 2
                            val subtickPos = Offset(xa, y0)
                            drawRect(subtickAttrs.color, subtickPos, subTickSize)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Each entry is read with a safe cast or converter, so a missing key or one of the wrong type
 * falls back to a default instead of throwing. The Map cast checks only that the value is a Map,
 * not its key or value types, which is why the unchecked warning is suppressed.
 */
@Suppress("UNCHECKED_CAST")
fun ribbonAttributesFromMap(info: Map<String, Any?>): RibbonAttributes {
    val vertical = info["Vertical"] as? Boolean ?: false
    // Default insets: wider along the cross axis than along the ribbon's own axis
    val defaultInsetLR = if (vertical) 0.35f else 0.2f
    val defaultInsetTB = if (vertical) 0.2f else 0.35f
    val wraps = info["Wraps"] as? Boolean ?: false
    // The tick is always built through tickAttributesFromMap. A missing SubtickAttributes entry
    // uses TickAttributes.subtick() instead of that function's defaults.
    val tickAttributes = tickAttributesFromMap(info["TickAttributes"] as? Map<String, Any?> ?: MapAny())
    val subtickAttributes = (info["SubtickAttributes"] as? Map<String, Any?>)?.let { tickAttributesFromMap(it) }
        ?: TickAttributes.subtick()
    val subtickCount = intFromAny(info["SubtickCount"]) ?: 10
    val insetL = floatFromAny(info["InsetL"]) ?: defaultInsetLR
    val insetR = floatFromAny(info["InsetR"]) ?: defaultInsetLR
    val insetT = floatFromAny(info["InsetT"]) ?: defaultInsetTB
    val insetB = floatFromAny(info["InsetB"]) ?: defaultInsetTB
    // Color(0) is the Int ARGB constructor, so the default outer color is fully transparent. The
    // two background defaults are opaque grays.
    val colorOuter = colorFromAny(info["ColorOuter"]) ?: Color(0)
    val colorBgTouched = colorFromAny(info["ColorBgTouched"]) ?: Color(0xFF444444)
    val colorBgNormal = colorFromAny(info["ColorBgNormal"]) ?: Color(0xFF666666)
    return RibbonAttributes(
        vertical,
        wraps,
        tickAttributes,
        subtickAttributes,
        subtickCount,
        insetL,
        insetT,
        insetR,
        insetB,
        colorOuter,
        colorBgTouched,
        colorBgNormal
    )
}

/**
 * Thickness defaults to 0.05 of the track's length and the cross span to 0 through 1, the full
 * width of the track.
 */
fun tickAttributesFromMap(info: Map<String, Any?>): TickAttributes {
    return TickAttributes(
        floatFromAny(info["Thickness"]) ?: 0.05f,
        floatFromAny(info["CrossStart"]) ?: 0f,
        floatFromAny(info["CrossEnd"]) ?: 1f,
        colorFromAny(info["Color"]) ?: Color(0xFF555555)
    )
}
