package com.lorririo.retro.emulatorui

import androidx.compose.ui.geometry.Offset

// Drag start handler that ignores the event
internal object DrawDisplayInfoPointerHandler : (Offset)->Unit {
    /**
     * Ignores the offset. Being an object, every caller shares this one instance.
     */
    override fun invoke(offset: Offset) {}
}
