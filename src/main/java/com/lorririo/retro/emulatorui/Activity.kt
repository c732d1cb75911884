/*
 * Helper functions for controller input and sound effects, with no shared state between them. One
 * treats JSON null like a null reference. Another reads a joystick axis and snaps readings inside
 * the device's flat region to zero. A third scans connected input devices for a gamepad or
 * physical keyboard, and the last plays a sound effect while ignoring any failure.
 */
package com.lorririo.retro.emulatorui

import android.media.AudioManager
import android.view.InputDevice
import android.view.MotionEvent
import org.json.JSONObject
import kotlin.math.abs

private const val TAG = "emulatorui"

/**
 * Returns true for both a Kotlin null and the JSONObject.NULL sentinel that org.json uses for JSON
 * null values.
 */
internal fun isNull(obj: Any?): Boolean {
    return obj == null || obj == JSONObject.NULL
}

internal fun spGetCenteredAxisValue(
    event: MotionEvent,
    axis: Int
): Float {
    val axisValue: Float = event.getAxisValue(axis)
    val device = event.device
    if (device != null) {
        // If the device or its range for this axis and source is unknown, the raw reading is
        // returned.
        val axisRange = device.getMotionRange(axis, event.source)
        if (axisRange != null) {
            // Values inside the flat region are treated as centered
            if (abs(axisValue) < axisRange.flat) {
                // With a flat of 0.1, a reading of -0.05 returns 0.0f, while 0.15 is returned
                // unchanged.
                return 0.0f
            }
        }
    }
    return axisValue
}

internal fun spHasExternalController(): Boolean {
    try {
        val ids: IntArray = InputDevice.getDeviceIds()
        for (id in ids) {
            val device: InputDevice? = InputDevice.getDevice(id)
            if (device != null) {
                // A device counts as a controller only when both the gamepad and joystick bits are
                // set, not just one of them.
                val sources = device.sources
                // Gamepad and joystick source bits
                if (sources and (InputDevice.SOURCE_GAMEPAD or InputDevice.SOURCE_JOYSTICK) == (InputDevice.SOURCE_GAMEPAD or InputDevice.SOURCE_JOYSTICK)) {
                    return true
                }
                // Physical alphabetic keyboard
                if (device.sources and InputDevice.SOURCE_KEYBOARD == InputDevice.SOURCE_KEYBOARD) {
                    if (device.keyboardType == InputDevice.KEYBOARD_TYPE_ALPHABETIC && !device.isVirtual()) {
                        return true
                    }
                }
            }
        }
    } catch (e: Exception) {
        // An exception during the scan ends it early, and the function then reports no controller.
        e.printStackTrace()
    }
    return false
}

internal fun spPlaySoundEffect(
    audioManager: AudioManager,
    effectType: Int
) {
    try {
        // A volume of -1.0f asks AudioManager to use its default sound-effect volume.
        audioManager.playSoundEffect(effectType, -1.0f)
    } catch (e: Exception) {
    }
}
