/*
 * Supplies a drag-change callback whose invoke ignores both the pointer change and the drag
 * amount.
 */
package com.lorririo.retro.emulatorui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

// Drag handler that ignores every change
internal object DrawDisplayInfoChangeHandler : (PointerInputChange, Offset)->Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Offset) {}
}
