/*
 * Draws two circular on-screen pads on a Compose Canvas and turns touches from the touchHandler
 * modifier into values passed to a callback. Both pads first map a touch offset to -1..1 on each
 * axis, with 0 at the pad's center. The directional pad snaps the touch angle to one of
 * directionCount directions and reports it as a fraction of a turn. The stick pad reports its
 * position, plus the change since the previous event, using remembered state for the last position
 * and the pressed flag.
 */
package com.lorririo.retro.emulatorui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.unit.IntSize
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.floor
import kotlin.math.sqrt
import kotlin.math.sign

private const val TAG = "emulatorui"

// folds values outside -1..1 back into that range
internal fun wrapit(f: Float): Float = if (f > 1) ((f % 1.0f).let { if (it == 0f || it.sign == 1f) it else it + 1 }) - 1
	else if (f < -1) -((-f % 1.0f).let { if (it == 0f || it.sign == 1f) it else it + 1 }) + 1
	else f

fun CirclePadAttributes_Preview(): CirclePadAttributes {
	// An empty map makes every attribute fall back to its default in circlePadAttributesFromMap.
	return circlePadAttributesFromMap(MapAny())
}

@Composable
fun CirclePad_Directional(modifier: Modifier,
                          attributes: CirclePadAttributes,
                          directionCount: Int, // number of directions; 0 reports nothing
                          directionDelta: Float = 0f, // rotation of the directions, as a fraction of a full turn
                          value: Float?,
                          doValue: (Float?) -> Unit
) {
	fun ourTouchHandler(size: IntSize, o: Offset?, pressed: Boolean, released: Boolean) {
		if(o == null) { doValue(null); return }
		val x = (o.x * 2f) / size.width - 1f
		val y = (o.y * 2f) / size.height - 1f
		val d = sqrt((x * x) + (y * y))
		// angle as a fraction of a turn, clockwise from up
		val a = (atan2(x, -y) / (2 * PI) + 1.0) % 1.0
		// d is a radius, 1 at the edge, while the zones are fractions of the full width, hence the
		// halving; inside the cardinal ring only 4 directions are offered.
		val count = if(d < attributes.deadZone / 2) { 0 } else if(d < attributes.cardinalZone / 2 && directionCount > 4) {4} else {directionCount}
		when(count) {
			0 -> { } // inside the dead zone nothing is reported
			else -> {
				// snap the angle to the nearest of the count directions
				val angle = (floor((a + 1f / (count * 2f) + directionDelta) * count) / count.toDouble() - directionDelta + 1.0f) % 1.0
				doValue(angle.toFloat())
			}
		}
	}

	Canvas(modifier = modifier.fillMaxSize().touchHandler { size,o, pressed,released -> ourTouchHandler(size, o, pressed, released) }) {
		val canvas = drawContext.canvas

		val cwidth = size.width
		val cheight = size.height;
		val drawnZoneRect = center.Rect(cwidth * attributes.drawnZone, cheight  * attributes.drawnZone)
		val drawnZonePaint = Paint().apply { this.color = attributes.colorDrawnZone; this.style = PaintingStyle.Fill }
		if(value == null) {
			canvas.drawArc(drawnZoneRect, 0f, 360f, true, drawnZonePaint)
		} else {
			val anglePaint = Paint().apply { this.color = attributes.colorCardinalZone; drawnZonePaint.style = PaintingStyle.Fill }
			// Converts a fraction clockwise from up to Canvas degrees, which start at three
			// o'clock; the 120° wedge is centered on the reported direction and the 240° arc fills
			// the rest.
			val rotate = (value * 360 - 90).toDouble()
			canvas.drawArc(drawnZoneRect, (rotate-60).toFloat(), 120f, true, anglePaint)
			canvas.drawArc(drawnZoneRect,(rotate-60+120).toFloat(), 240f, true, drawnZonePaint)
		}
		// and something in the center
		val anglePaint = Paint().apply { this.color = attributes.colorDeadZone; this.style = PaintingStyle.Fill; this.blendMode = BlendMode.Src }
		if (attributes.deadZone > 0f) {
			canvas.drawArc(center.Rect(cwidth * attributes.deadZone, cheight * attributes.deadZone), 0f, 360f, true, anglePaint)
		}

	}
}

@Composable
fun CirclePad_Stick(modifier: Modifier,
                    attributes: CirclePadAttributes,
										value: Offset,
                    doValue: (Offset?, Offset?) -> Unit
) {
	// Held across recompositions so each move can report its delta from the previous event.
	val priorValue = remember { mutableStateOf(value) }
	val isPressed = remember { mutableStateOf(false) }
	fun ourTouchHandler(size: IntSize, newPosition: Offset?, pressed: Boolean, released: Boolean) {
		if(newPosition == null) {
			isPressed.value = false
			doValue(null, null)
			return
		}
		// position mapped to -1..1 on each axis
		val value = Offset((newPosition.x * 2f) / size.width - 1f, (newPosition.y * 2f) / size.height - 1f)

		// A press has no earlier position, so its delta is null; only later moves get a delta.
		if (released) {
			isPressed.value = false
			doValue(null, null)
		} else if (pressed) {
			isPressed.value = true
			doValue(value, null)
		} else {
			doValue(value, value - priorValue.value)
		}

		// Stored after every event, including release, so the next delta starts from here.
		priorValue.value = value
	}

	Canvas(modifier.fillMaxSize().touchHandler { size,o, pressed,released -> ourTouchHandler(size, o, pressed, released) }) {
		val canvas = drawContext.canvas

		val cwidth = size.width
		val cheight = size.height;
		val drawnZoneRect = center.Rect(cwidth * attributes.drawnZone, cheight  * attributes.drawnZone)
		val drawnZonePaint = Paint().apply { this.color = attributes.colorDrawnZone; this.style = PaintingStyle.Fill }
		canvas.drawArc(drawnZoneRect, 0f, 360f, true, drawnZonePaint)
		// and something in the center
		val anglePaint = Paint().apply { color = attributes.colorDeadZone; style = PaintingStyle.Fill; blendMode = BlendMode.Src }

		// Clipping to the pad circle keeps the knob from being drawn outside it when pushed to the
		// edge.
		canvas.clipPath(Path().also { it.addArc(drawnZoneRect, 0f, 360f) })
		val deadZoneSize = if(isPressed.value) .6f else .4f
		val deadZoneRect = center.Rect(deadZoneSize * cwidth, deadZoneSize * cheight)
		// Offsets in -1..1 scaled by half the size move the knob center as far as the canvas edge.
		canvas.drawArc(deadZoneRect.translate(value.x * cwidth / 2f, value.y * cheight / 2f), 0f, 360f, true, anglePaint)
	}
}

@Composable
private fun Preview_CirclePads() {
	CompositionLocalProvider(
		LocalViewConfiguration provides ViewConfiguration_TinyTouchSlop(LocalViewConfiguration.current)
	) {
		Row {
		}

	}
}

/**
 * Each key whose lookup yields null takes the default after the elvis operator.
 */
fun circlePadAttributesFromMap(info: Map<String, Any?>) = CirclePadAttributes(
	deadZone = floatFromAny(info["DeadZone"]) ?: 0.15f,
	cardinalZone = floatFromAny(info["CardinalZone"]) ?: 0.6f,
	drawnZone = floatFromAny(info["DrawnZone"]) ?: 0.9f,
	colorDeadZone = colorFromAny(info["ColorDeadZone"]) ?: Color(0xFF444444),
	colorCardinalZone = colorFromAny(info["ColorCardinalZone"]) ?: Color(0xFF444444),
	colorDrawnZone = colorFromAny(info["ColorDrawnZone"]) ?: Color(0xFF888888),
	false
)
