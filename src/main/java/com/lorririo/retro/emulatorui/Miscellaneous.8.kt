package com.lorririo.retro.emulatorui

import android.util.Log

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource

import com.lorririo.retro.EControlCodeQ

/**
 * Builds a button whose control code, look and focus role come from the layout map.
 */
@Composable
fun make_Button(info : Map<String,Any?>) : UIThing {
    val uiThing = UIThingFromMap(info)

    val ControlCode  = EControlCodeQ(info["ControlCode"] as? String)

    val isRound = info["IsRound"] as? Boolean ?: false

    val isRed = info["IsRed"] as? Boolean ?: false

    // Falls back to 0.3 when TextScale is absent or not convertible to a float.
    val textScale = floatFromAny(info["TextScale"]) ?: 0.3F

    val txt = info["Text"] as? String

    // Text takes precedence: the drawable is only resolved when no Text is given, so a button with
    // both shows text only, and an unresolvable DrawableRes leaves image null.
    val image = when (txt) {
        null -> {
            val context = LocalContext.current
            resIdByName(context, info["DrawableRes"] as? String, "drawable")
                ?.let { painterResource(it) }
        }
        else -> { null }
    }

    // Unlike the other flags, Etched defaults to true when absent or not a Boolean.
    val etched = info["Etched"] as? Boolean ?: true

    // Read from the map but not used
    val focusable = info["Focusable"] as? Boolean ?: false

    val defaultFocus = info["DefaultFocus"] as? Boolean ?: false

    val hiliteVar = info["HiliteVar"] as? String

    // When ControlCode is null, onDown and onUp are null too, so the button sends no control
    // events.
    return uiThing.copy(
            content = { modifier ->

                // Using CompositionLocal: Simplifies management of shared data
                // by making it globally available to any Composable that needs it,
                // eliminating the need for manual propagation through the component tree.
                val currentControlInfo = LocalControlInfo.current

                val hiliteVarValue = if (hiliteVar != null) {
                    // A null toggleValues map, or a key missing from it, leaves hiliteVarValue
                    // null.
                    currentControlInfo.toggleValues?.get(hiliteVar)
                } else {
                    null
                }

                // Thread safety concerns primarily arise in multi-threaded environments.
                // Jetpack Compose UI operations run on the main thread, making
                // CompositionLocal inherently thread-safe in that context.
                val onDown = ControlCode?.let { code -> { currentControlInfo.doControl(code, true) } }
                val onUp = ControlCode?.let { code -> { currentControlInfo.doControl(code, false) } }

                val hasDefaultFocusRequester = currentControlInfo.defaultFocusRequester != null

                val FRB = if (defaultFocus) {
                    // Only a button marked DefaultFocus receives the shared requester, while every
                    // button is told whether one exists at all.
                    currentControlInfo.defaultFocusRequester
                } else {
                    null
                }

                Button_Squishy(
                    modifier,
                    currentControlInfo,
                    isRound = isRound,
                    isRed = isRed,
                    textScale = textScale,
                    text = txt,
                    image = image,
                    etched = etched,
                    hiliteVarValue = hiliteVarValue,
                    FRB = FRB,
                    hasDefaultFocusRequester,
                    onDown = onDown,
                    onUp = onUp
                )
            }
    )
}


/**
 * Returns null when nothing should be placed; otherwise the fixed width and height per SubType
 * replace whatever size the map gave.
 */
@Composable
private fun make_ButtonCluster(info : Map<String,Any?>) : UIThing? {

    val uiThing = UIThingFromMap(info);

    val u : UIThing
    val subType = info["SubType"] as? String

    when (subType) {
        "START MetapadToggle_NumPad" -> {
            u = uiThing.copy(
                content = { modifier ->
                    MetapadToggle_NumPad(modifier = modifier)
                },
                    width = 2.1F,
                    height = 1.0F
            )
        }
        "Option Select Start, Column" -> {
            u = uiThing.copy(
                content = { modifier ->
                    OSSCPanel(modifier = modifier)
                },
                width = 1.7F,
                height = 4.0F
            )
        }
        "Select Start, Column" -> {
            u = uiThing.copy(
                content = { modifier ->
                    SCSubPanel(modifier = modifier)
                },
                width = 1.7F,
                height = 2.5F
            )
        }
        "Select Start, Row" -> {
            u = uiThing.copy(
                content = { modifier ->
                    SSRPanel(modifier = modifier)
                },
                width = 4.25F,
                height = 1.0F
            )
        }
        "Option Select Start, Row" -> {
            u = uiThing.copy(
                content = { modifier ->
                    OSSRPanel(modifier = modifier)
                },
                width = 6.8F,
                height = 1.0F
            )
        }
        "Atari 2600" -> {
            u = uiThing.copy(
                content = { modifier ->
                    AtariCXXXPanel(modifier = modifier)
                },
                width = 6.2F,
                height = 3.0F
            )
        }
        "Atari 5200" -> {
            u = uiThing.copy(
                content = { modifier ->
                    Atari5200Panel(modifier = modifier)
                },
                width = 3.2F,
                height = 4.9F
            )
        }
        "Atari 7800" -> {
            u = uiThing.copy(
                content = { modifier ->
                    Atari7800Panel(modifier = modifier)
                },
                width = 5.6F,
                height = 3.0F
            )
        }
        "ColecoVision" -> {
            u = uiThing.copy(
                content = { modifier ->
                    ColecoVisionPanel(modifier = modifier)
                },
                width = 3.2F,
                height = 4.3F
            )
        }
        "Intellivision" -> {
            u = uiThing.copy(
                content = { modifier ->
                    IntellivisionPanel(modifier = modifier)
                },
                width = 3.2F,
                height = 4.3F
            )
        }
        "None" -> { return null }
        else -> {
            // An unknown SubType is logged and dropped like "None", so a misspelled name removes
            // the cluster instead of failing.
            Log.v("make_ButtonCluster", "Unknown: ${info["SubType"]}")
            return null
        }
    }
    return u
}

@Composable
private fun make_CirclePad_Analog(info : Map<String,Any?>) : UIThing {

    val uiThing = UIThingFromMap(info);

    val circlePadAttributes = circlePadAttributesFromMap(info)

    // A missing or non-numeric Player maps to player 0.
    val player = intFromAny(info["Player"]) ?: 0

    // Stick position is remembered across recompositions and starts centered at (0, 0), which the
    // haptic check relies on.
    return uiThing.copy(
        content = { modifier ->
            var stickX by remember { mutableStateOf(0f) }
            var stickY by remember { mutableStateOf(0f) }

            // Using CompositionLocal: Simplifies management of shared data
            // by making it globally available to any Composable that needs it,
            // eliminating the need for manual propagation through the component tree.
            val currentControlInfo = LocalControlInfo.current

            val doStick = currentControlInfo.doStick

            val doHaptic = currentControlInfo.doHaptic

            val doValue = { x: Float, y: Float ->
                // Haptic feedback when the stick leaves the center
                if (stickX == 0f && stickY == 0f && (x != 0f || y != 0f)) {
                    // This compares the stored position before it is overwritten below, so haptics
                    // fire once when the stick leaves center, not on every move; moving the
                    // assignments above this check would silence it.
                    doHaptic()
                }
                stickX = x
                stickY = y
                doStick(player, x, y)
            }

            CirclePad_Stick(
                modifier = modifier,
                circlePadAttributes = circlePadAttributes,
                offset = Offset(stickX, stickY),
                doValue = doValue
            )
        }
    )
}
