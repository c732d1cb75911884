/*
 * Holds pressed control codes, starting with an empty list.
 */
package com.lorririo.retro.emulatorui

import com.lorririo.retro.EControlCode

internal class UITouchEventContext {
    var pressedButtons:  List<EControlCode> = ArrayList()

}
