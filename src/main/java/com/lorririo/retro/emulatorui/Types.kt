/*
 * Shared helpers for the emulator UI: a composition local whose default ControlInfo has no-op
 * callbacks, a Rect centred on an Offset, lenient number conversions, and a UIThing built from a
 * string-keyed map whose missing or non-numeric entries fall back to defaults.
 */
package com.lorririo.retro.emulatorui

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color

private const val TAG = "emulatorui"

val LocalControlInfo = compositionLocalOf { ControlInfo_Dummy() }

/**
 * Half the size goes on each side, so Offset(10, 20).Rect(4, 6) gives Rect(8, 17, 12, 23).
 */
fun Offset.Rect(w: Float, h: Float): Rect {
    val w2 = w / 2
    val h2 = h / 2
    return Rect(this.x - w2, this.y - h2, this.x + w2, this.y + h2)
}
fun ControlInfo_Dummy(): ControlInfo {
    return ControlInfo(
        emulatorColors = EmulatorColors(),
        controlMetrics = ControlMetrics(),
        doHaptic =  {},
        doClickSound =  {},
        doStick = {idx, oldX, oldY -> },
        doUIEvent = {event, vs -> },
        doControlCode = {cc, p -> },
        doToggle = {cc, p  -> },
        null,
        null
    )
}
fun colorFromAny(value: Any?): Color? {
    // Any non-Number, including null, yields null; the Int is read as a packed ARGB value.
    val number = (value as? Number) ?: return null
    return Color(number.toInt())
}
fun floatFromAny(value: Any?): Float? {
    return (value as? Number)?.toFloat()
}
fun intFromAny(value: Any?): Int? {
    return (value as? Number)?.toInt()
}

fun MapAny(): Map<String, Any> = emptyMap()

fun EGroupQ(s: String?): EGroup? =
        if (s != null)
            /**
             * valueOf throws on a name that matches no EGroup entry.
             */
            EGroup.valueOf(s)
        else null

/**
 * Defaults are scale and sizes 1, margins 0, group Touch; controlFun starts null.
 */
fun UIThingFromMap(info: Map<String, Any?>): UIThing {
    return UIThing(
        controlFun = null,
        scaleFactor = floatFromAny(info["ScaleFactor"]) ?: 1.0f,
        rawBasicWidth = floatFromAny(info["BasicWidth"]) ?: 1.0f,
        rawBasicHeight = floatFromAny(info["BasicHeight"]) ?: 1.0f,
        marginXInner = floatFromAny(info["MarginXInner"]) ?: 0.0f,
        marginXOuter = floatFromAny(info["MarginXOuter"]) ?: 0.0f,
        marginYInner = floatFromAny(info["MarginYInner"]) ?: 0.0f,
        marginYOuter = floatFromAny(info["MarginYOuter"]) ?: 0.0f,
        group = EGroupQ(info["Group"] as? String) ?: EGroup.Touch,
    )
}
