/*
 * Reports a touch button's control code and whether it is pressed.
 */
package com.lorririo.retro.emulatorui

import com.lorririo.retro.EControlCode

// Encapsulates buttonClicks.
class UITouchButtonEvent
(
    code: EControlCode,
    buttonPressed: Boolean
) : UITouchEvent() {
    var buttonCode: EControlCode = code
    var buttonPressed: Boolean = buttonPressed
}
