package com.lorririo.retro.emulatorui

// Drag cancel handler that does nothing
internal object DrawDisplayInfoEmptyCallback : ()->Unit {
    /**
     * Does nothing. Being an object, every caller shares this one instance.
     */
    override fun invoke() {}
}
