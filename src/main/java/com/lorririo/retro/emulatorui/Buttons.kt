/*
 * Draws and drives the emulator's on-screen buttons in Compose. Both public Button_Squishy
 * overloads pass everything to pButton_Squishy; the one that takes an EControlCode first turns it
 * into down and up callbacks that call controlInfo.doControlCode with true and then false.
 * pButton_Squishy keeps touch, key, focus and derived down state, and sends every touch, focus and
 * Enter or D-pad-center change to handleChanges. handleChanges recomputes the down state and fires
 * onDown or onUp only when it flips. Colors and layered ring backgrounds follow from that state,
 * and labels are drawn by Text_FitHeight, which sizes text to the canvas height.
 */
package com.lorririo.retro.emulatorui

import android.graphics.Paint
import android.view.KeyEvent
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.lorririo.retro.EControlCode

private const val TAG = "emulatorui"

/**
 * With a null code both callbacks stay null, so the button still highlights when pressed but sends
 * nothing and gives no haptic or click; otherwise a press sends (code, true) and the release sends
 * (code, false).
 */
@Composable
fun Button_Squishy(
    modifier: Modifier = Modifier,
    controlInfo: ControlInfo,
    isRound: Boolean = false,
    isRed: Boolean = isRound,
    textScale: Float = if (isRound) 0.5f else 1.0f,
    label: String? = null,
    painter: Painter? = null,
    etched: Boolean = true,
    explicitHilite: Boolean? = null,
    focusRequester: FocusRequester? = null,
    isFocusable: Boolean = (focusRequester != null),
    code: EControlCode?,
) {

    val onDown: (() -> Unit)?
    val onUp: (() -> Unit)?
    if (code == null) {
        onDown = null
        onUp = null
    } else {
        onDown = { controlInfo.doControlCode(code, true) }
        onUp = { controlInfo.doControlCode(code, false) }
    }

    pButton_Squishy(modifier, controlInfo, isRound, isRed, textScale, label, painter, etched, explicitHilite, focusRequester, isFocusable, onDown = onDown, onUp = onUp)
}

/**
 * Takes raw callbacks; onUp defaults to null, so a caller can react to the press alone.
 */
@Composable
fun Button_Squishy(
    modifier: Modifier = Modifier,
    controlInfo: ControlInfo,
    isRound: Boolean = false,
    isRed: Boolean = isRound,
    textScale: Float = if (isRound) 0.5f else 1.0f,
    label: String? = null,
    painter: Painter? = null,
    etched: Boolean = true,
    explicitHilite: Boolean? = null,
    focusRequester: FocusRequester? = null,
    isFocusable: Boolean = (focusRequester != null),
    onDown: (() -> Unit)?,
    onUp: (() -> Unit)? = null
) {
    pButton_Squishy(modifier, controlInfo, isRound, isRed, textScale, label, painter, etched, explicitHilite, focusRequester, isFocusable, onDown = onDown, onUp = onUp)
}

@Preview(showBackground = true, widthDp = 400, heightDp = 100)
@Composable
private fun FBPreview() {
    @Suppress("LocalVariableName")
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Four previews, round and square, red and plain, each given a basic metric of 100.dp,
        // which makes pick 2.5.dp.
        with(ControlInfo_Dummy()) {
            val _controlInfo = copy(controlMetrics = this.controlMetrics.copy(basic = 100.dp))

            Button_Squishy(modifier = Modifier.weight(1f), controlInfo = _controlInfo, isRound = true, isRed = true, label = "1", onDown = null)
            Button_Squishy(modifier = Modifier.weight(1f), controlInfo = _controlInfo, isRound = true, isRed = false, label = "M", onDown = null)

            Button_Squishy(modifier = Modifier.weight(1f), controlInfo = _controlInfo, isRound = false, isRed = true, label = "M", onDown = null)
            Button_Squishy(modifier = Modifier.weight(1f), controlInfo = _controlInfo, isRound = false, isRed = false, label = "M", onDown = null)
        }
    }
}

@Composable
fun Text_FitHeight(
    modifier: Modifier,
    controlMetrics: ControlMetrics,
    color: Color,
    text: String,
    etched: Boolean = false
) {
    // Text is sized from the canvas height, not from the width, so a long label can overflow
    // sideways.
    Canvas(modifier = modifier) {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.typeface = controlMetrics.typeface
        // Example: a 40px canvas with textScaleFactor 0.5 gives a 20px text size.
        paint.textSize = size.height * controlMetrics.textScaleFactor
        val baseline = -paint.fontMetrics.ascent * controlMetrics.baselineFudgeFactor
        // Centres the ascent band vertically: with a 40px height and a baseline of 18, drawY is 18
        // + 11 = 29, leaving 11px above the glyph tops and 11px below the baseline.
        val drawY = baseline + (size.height - baseline) / 2
        paint.textAlign = Paint.Align.CENTER

        // The etch is two offset copies drawn under the main text. A lighter copy sits one pixel
        // down-right and a darker copy one pixel up-left, and the real color is painted last on
        // top.
        if (etched) {
            // Each channel is scaled by 0.75, so a red of 0.4 becomes 0.3.
            val darkerColor = Color(
                red = color.red * 0.75f,
                green = color.green * 0.75f,
                blue = color.blue * 0.75f,
                alpha = color.alpha
            )
            // Halves the distance to white and halves the alpha, so a red of 0.4 becomes 0.7.
            val lighterColor = Color(
                red = 1f - (1f - color.red) * 0.5f,
                green = 1f - (1f - color.green) * 0.5f,
                blue = 1f - (1f - color.blue) * 0.5f,
                alpha = color.alpha * 0.5f
            )
            paint.color = lighterColor.toArgb()
            drawContext.canvas.nativeCanvas.drawText(text, center.x + 1, drawY + 1, paint)
            paint.color = darkerColor.toArgb()
            drawContext.canvas.nativeCanvas.drawText(text, center.x - 1, drawY - 1, paint)
        }
        paint.color = color.toArgb()
        drawContext.canvas.nativeCanvas.drawText(text, center.x, drawY, paint)
    }
}

@Composable
private fun pButton_Squishy(
    modifier: Modifier,
    controlInfo: ControlInfo,
    isRound: Boolean,
    isRed: Boolean,
    textScale: Float,
    label: String?,
    painter: Painter?,
    etched: Boolean,
    explicitHilite: Boolean?,
    focusRequester: FocusRequester?,
    isFocusable: Boolean,
    onDown: (() -> Unit)?,
    onUp: (() -> Unit)?
    ) {
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        val emulatorColors = controlInfo.emulatorColors
        val controlMetrics = controlInfo.controlMetrics
        // isPressed comes from touch, isKeyDown from Enter or D-pad center, and isFocused from
        // focus. isDown is derived from all three in handleChanges and is the only one that drives
        // highlighting and callbacks.
        val isPressed = remember { mutableStateOf(false) }
        val isKeyDown = remember { mutableStateOf(false) }
        val isFocused = remember { mutableStateOf(false) }
        val isDown = remember { mutableStateOf(false) }

        // Touch counts as pressed while the callback reports a position and no release. It is the
        // only path that asks for haptics.
        var outerModifier = Modifier.touchHandler() { size, position, pressed, released ->
            isPressed.value = (position != null) && !released
            handleChanges(onDown, controlInfo, isFocusable, onUp, isDown, isPressed, isFocused, isKeyDown, true)
        }
        // Focus and key handling are attached only to focusable buttons, so a plain touch button
        // never takes focus or consumes keys.
        if (isFocusable) {
            if (focusRequester != null)
                outerModifier = outerModifier.focusRequester(focusRequester)

            outerModifier =
                outerModifier
                    .onFocusChanged {
                        isFocused.value = it.isFocused
                        // Losing focus clears a held key, so a key that was down when focus moved
                        // away cannot leave the button stuck down.
                        if (!isFocused.value) {
                            isKeyDown.value = false
                        }
                        handleChanges(onDown, controlInfo, isFocusable, onUp, isDown, isPressed, isFocused, isKeyDown, doHaptic = false)
                    }
                    .focusable()
                    .onKeyEvent { event ->
                        var consumed = false
                        // Only these two keys are consumed, on both down and up; other keys pass
                        // on. Repeated ACTION_DOWN events leave isDown unchanged, so onDown still
                        // fires once per press.
                        if (event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_ENTER) {
                            consumed = true
                            if (event.nativeKeyEvent.action == KeyEvent.ACTION_DOWN) {
                                isKeyDown.value = true
                                handleChanges(onDown, controlInfo, isFocusable, onUp, isDown, isPressed, isFocused, isKeyDown, doHaptic = false)
                            } else if (event.nativeKeyEvent.action == KeyEvent.ACTION_UP) {
                                isKeyDown.value = false
                                handleChanges(onDown, controlInfo, isFocusable, onUp, isDown, isPressed, isFocused, isKeyDown, doHaptic = false)
                            }
                        }
                        consumed
                    }
        }


        // A non-null explicitHilite overrides the derived state for drawing only; callbacks still
        // follow isDown.
        val highlighted = explicitHilite ?: isDown.value

        val outerColor = emulatorColors.controlDarker
        // A focused button shows its middle ring in red shades, so focus stays visible even when
        // the button is not pressed.
        val middleColor = if (isFocused.value) {
            if (highlighted) {
                emulatorColors.redDarker
            } else {
                emulatorColors.redLighter
            }
        } else {
            if (highlighted) {
                emulatorColors.controlDarker
            } else {
                emulatorColors.controlLighter
            }
        }
        val figureColor = if (highlighted) {
            emulatorColors.controlLighter
        } else {
            emulatorColors.controlDarker
        }


        // Every inset and radius is a multiple of pick. With basic at 100.dp, pick is 2.5.dp and
        // the square outer corner is 10.dp.
        val pick = controlMetrics.basic / 40
        if (isRed) {
            if (highlighted) {
                // When pressed, a red button collapses to one flat darker fill with no rings.
                outerModifier = outerModifier.background(color = emulatorColors.redDarker, shape = if (isRound) CircleShape else RoundedCornerShape(pick * 4))
            } else {
                // The rings are redB 0.37 pick, redA 0.75 pick, redB 0.37 pick, then a gradient.
                // Each corner radius drops by the padding before it (4, 3.63, 2.88, 2.51), so the
                // square rings stay concentric.
                val redA = Color(0xFFFFBC7B)
                val redB = Color(0xFFFF0000)
                val redC = Color(0xFFE6A3A3)
                outerModifier =
                    outerModifier.background(
                        color = redB,
                        shape = if (isRound) CircleShape else RoundedCornerShape(pick * 4)
                    ).padding(pick * 0.37f)
                    .background(color = redA, shape = if (isRound) CircleShape else RoundedCornerShape(pick * 3.63f))
                    .padding(pick * 0.75f)
                    .background(color = redB, shape = if (isRound) CircleShape else RoundedCornerShape(pick * 2.88f))
                    .padding(pick * 0.37f)
                    .background(
                        brush = Brush.linearGradient(listOf(redB, redC), start = Offset(0f, 0f), end = Offset(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY)),
                        shape = if (isRound) CircleShape else RoundedCornerShape(pick * 2.5100002f)
                    )
            }
        } else {
            // Plain buttons get an outer ring one pick wide. The middle radius of 3 pick is the
            // outer 4 minus that padding, so the corners stay concentric.
            if (isRound) {
                outerModifier = outerModifier.background(color = outerColor, shape = CircleShape).padding(pick)
            } else {
                outerModifier = outerModifier.background(color = outerColor, shape = RoundedCornerShape(pick * 4)).padding(pick)
            }

            outerModifier = outerModifier.background(
                color = middleColor,
                shape = if (isRound) CircleShape else RoundedCornerShape(pick * 3)
            )
                .padding(pick * 0.5f)
        }


        // BoxWithConstraints supplies maxWidth, so round buttons can inset their figure by 15% of
        // their width on each side (15.dp for a 100.dp button).
        BoxWithConstraints {
            // A copy: this content is composed again on its own when the constraints change, and must not pad twice.
            var outerModifier = outerModifier

            if (isRound) {
                outerModifier = outerModifier.padding(maxWidth * 0.15f)
            } else {
                outerModifier = outerModifier.padding(pick * 1f)
            }


            Box(modifier = outerModifier, contentAlignment = Alignment.TopStart) {
                // A painter takes precedence over the label; the label then serves only as the
                // image's content description.
                if (painter != null) {
                    Image(
                        painter = painter,
                        contentDescription = label ?: "Unknown",
                        modifier = Modifier
                            .padding(pick * 1f)
                            .fillMaxSize(),
                        colorFilter = ColorFilter.tint(figureColor)
                    )
                } else {
                    if (label != null) {
                        // The etch is dropped while highlighted, because the etch colors are
                        // derived from figureColor, which changes with the highlight.
                        Text_FitHeight(Modifier.fillMaxSize(), controlMetrics.textScaled(textScale), figureColor, label, etched && !highlighted)
                    } else {
                        // The empty Spacer keeps the layout the same size when there is neither an
                        // image nor a label.
                        Spacer(Modifier.fillMaxSize())
                    }
                }
            }
        }

    }
}


/**
 * Runs after every touch, focus or key change. A button counts as down if it is touched, or if it
 * is focused with a key held.
 */
private fun handleChanges(
    onDown: (() -> Unit)?,
    info: ControlInfo,
    isFocusable: Boolean,
    onUp: (() -> Unit)?,
    isDown: MutableState<Boolean>,
    isPressed: MutableState<Boolean>,
    isFocused: MutableState<Boolean>,
    isKeyDown: MutableState<Boolean>,
    doHaptic: Boolean = true
){
    val oldValue = isDown.value
    isDown.value = isPressed.value || (isFocused.value && isKeyDown.value)
    // Callbacks fire only on a flip. Example: a key press while the button is already touched
    // keeps isDown true, so nothing fires.
    if (oldValue != isDown.value) {
        if (isDown.value) {
            if (onDown != null) {
                onDown()
                // The haptic and the click need both a non-null onDown and doHaptic, which only
                // the touch path passes. The click sound is further limited to focusable buttons.
                if (doHaptic) {
                    info.doHaptic()
                    if (isFocusable) {
                        info.doClickSound()
                    }
                }
            }

        } else {
            // onUp is invoked on release even when onDown was null.
            onUp?.invoke()
        }
    }
}
