package com.lorririo.retro.emulatorui

// Drag end handler that does nothing
internal object DrawDisplayInfoEmptyAction : ()->Unit {
    /**
     * Does nothing. Being an object, every caller shares this one instance.
     */
    override fun invoke() {}
}
