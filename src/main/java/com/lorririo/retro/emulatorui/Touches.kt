package com.lorririo.retro.emulatorui

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.unit.IntSize

private const val TAG: String = "emulatorui"

/**
 * A Modifier that handles touches in a standardized way. The [handler]
 * function is expected to look at the touch size, position, and whether it's
 * started or ended (where "ended" means the finger has lifted from the screen).
 */
@Composable
fun Modifier.touchHandler(handler: ((IntSize, Offset?, Boolean, Boolean) -> Unit)?) : Modifier {
    if (handler == null) {
        return this
    }
    // Remembered so both pointerInput blocks share one count across recompositions.
    val pressCount = remember { mutableStateOf(0) }
    return this
        .pointerInput(Unit) {
            detectDragGestures(
                onDragStart = { offset: Offset ->
                    handlePosition(handler, pressCount, 1, size, offset)
                },
                onDragEnd = {
                    handlePosition(handler, pressCount, -1, size, null)
                },
                onDragCancel = {
                    handlePosition(handler, pressCount, -1, size, null)
                },
                onDrag = { change, _ ->
                    handlePosition(handler, pressCount, 0, size, change.position)
                },
            )
        }
        .pointerInput(Unit) {
            // The end is reported whether tryAwaitRelease returns after a lift or a cancel.
            detectTapGestures(
                onPress = { offset: Offset ->
                    handlePosition(handler, pressCount, 1, size, offset)
                    tryAwaitRelease()
                    handlePosition(handler, pressCount, -1, size, offset)
                }
            )
        }
}


private fun handlePosition(
    handler: (IntSize, Offset?, Boolean, Boolean) -> Unit,
    pressCount: MutableState<Int>,
    delta: Int,
    size: IntSize,
    offset: Offset?) {
    // Both detectors can report the same finger, so starts and ends are counted rather than
    // trusted.
    pressCount.value += delta
    // Any drop to zero or below reports an end with a null position.
    if (pressCount.value <= 0) {
        handler(size, null, false, true)
    } else if (pressCount.value == 1 && delta == 1) {
        handler(size, offset, true, false)
    } else if (delta != -1) {
        handler(size, offset, false, false)
    }
}

/**
 * [base] with a touch slop of one pixel, so a control follows the finger from its first move. Equal for
 * the same [base]: a new view configuration resets the controls' pointer input, losing a press.
 */
fun ViewConfiguration_TinyTouchSlop(base: ViewConfiguration): ViewConfiguration = TinyTouchSlop(base)

private data class TinyTouchSlop(val base: ViewConfiguration) : ViewConfiguration by base {
    override val touchSlop: Float get() = 1f
}
