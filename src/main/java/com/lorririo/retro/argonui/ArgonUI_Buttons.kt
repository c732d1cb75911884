/*
 * Builds two flat Compose buttons, a rounded-rectangle one and a stadium one, that show press and
 * focus through their own drawing instead of a ripple. Each public composable reads pressed and
 * focused state from a MutableInteractionSource and passes those flags to a private renderer,
 * along with a modifier that carries clickable and an optional FocusRequester. Each renderer asks
 * InfoForState for the fill color, border color and border thickness of the current state, paints
 * them on a Canvas, and then lays the label over the painting. Preview helpers supply a fixed
 * LayoutInfo through LocalLayoutInfo so the renderers can be shown idle, focused and pressed.
 */
package com.lorririo.retro.argonui

import android.annotation.SuppressLint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.graphics.ColorUtils
import com.lorririo.common.AutoSizeText
import com.lorririo.retro.R
import com.lorririo.retro.theming.argonBlue
import com.lorririo.retro.theming.argonBlueDarker
import com.lorririo.retro.theming.argonOrange
import com.lorririo.retro.theming.color_ButtonBorder

/**
 * Flat, rounded button. Optional background.
 */
@SuppressLint("UnrememberedMutableInteractionSource")
@Composable
fun Button_RoundCorners(
    modifier: Modifier = Modifier,
    label: String,
    maxLines: Int = Int.MAX_VALUE,
    focusRequester: FocusRequester? = null,
    onClick: (() -> Unit)? = null,
    borderThickness: Dp,
    roundedRadius: Dp,
    isProblem: Boolean = false
) {
    // Remembered so the same source survives recomposition; a new source on each pass would lose
    // the press and focus state collected below.
    val interactionSource = remember { MutableInteractionSource() }
    // Both flags come from the source that clickable writes to, so every press, release, focus
    // gain and focus loss triggers recomposition.
    val isPressed by interactionSource.collectIsPressedAsState()
    val isFocused by interactionSource.collectIsFocusedAsState()

    // The requester goes before clickable in the chain so it binds to the focus target that
    // clickable adds. A null requester leaves the caller's modifier unchanged.
    val modifierFocus = when (focusRequester) {
        null -> modifier
        else -> modifier.focusRequester(focusRequester)
    }

    // indication is null, so no ripple is drawn and the colors and widths from InfoForState are
    // the only feedback. A null onClick becomes an empty lambda, so the button still takes focus
    // and reports presses without an action.
    Draw_Button_RoundCorners(
        modifier = modifierFocus.clickable(
            interactionSource = interactionSource,
            indication = null,
            enabled = true,
            role = Role.Button,
            onClick = onClick ?: {}
        ),
        isPressed = isPressed,
        isFocused = isFocused,
        label = label,
        maxLines = maxLines,
        borderThickness = borderThickness,
        roundedRadius = roundedRadius,
        isProblem = isProblem,
    )
}

/**
 * Flat, stadium-rounded button with optional [painter] on the left edge and
 * [text] centered (overlay or side mode based on [ignorePainter]).
 */
@SuppressLint("UnrememberedMutableInteractionSource")
@Composable
fun Button_Stadium(
    modifier: Modifier = Modifier,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    painter: Painter? = null,
    ignorePainter: Boolean = false,
    drawBorder: Boolean = true,
    borderThickness: Dp = 1.dp,
    text: String?,
    maxLines: Int = 1,
    onClick: (() -> Unit)? = null,
    focusRequester: FocusRequester? = null
) {
    // Unlike the rounded variant, the source can be passed in, which lets a caller share or watch
    // the same interactions; the default is remembered per call site.
    val isPressed by interactionSource.collectIsPressedAsState()
    val isFocused by interactionSource.collectIsFocusedAsState()

    // Same ordering as in Button_RoundCorners: the requester precedes clickable so it attaches to
    // clickable's focus target.
    val modifierFocus = when (focusRequester) {
        null -> modifier
        else -> modifier.focusRequester(focusRequester)
    }

    // As with the rounded button, a missing handler falls back to a no-op and no ripple is shown.
    Draw_Button_Stadium(
        modifier = modifierFocus.clickable(
            interactionSource = interactionSource,
            indication = null,
            role = Role.Button,
            onClick = onClick ?: {}
        ),
        isPressed = isPressed,
        isFocused = isFocused,
        painter = painter,
        ignorePainter = ignorePainter,
        drawBorder = drawBorder,
        borderThickness = borderThickness,
        text = text,
        maxLines = maxLines
    )
}

// =============================================================================
// Base visual renderers
// =============================================================================
@Composable
private fun Draw_Button_RoundCorners(
    modifier: Modifier,
    isPressed: Boolean,
    isFocused: Boolean,
    label:String,
    maxLines: Int,
    borderThickness: Dp,
    roundedRadius: Dp,
    isProblem: Boolean
) {
    // Draws a rounded rectangle whose fill, border color and border width follow InfoForState,
    // then centers an auto-sized label in a padded inner box. The shared kTextStyle has its
    // alignment forced to center, so wrapped lines stay centered.
    val myTextStyle = kTextStyle().copy(textAlign = TextAlign.Center)

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Built during composition and captured by the Canvas lambda, so a change in isPressed or
        // isFocused recomposes and redraws with the new colors and width.
        val params = InfoForState(
            isNormal = true,
            isPressed = isPressed,
            isFocused = isFocused,
            isProblem = isProblem,
            borderThickness = borderThickness
        )
        Canvas(modifier = Modifier.fillMaxSize()) {
            // A Stroke is centered on its path, so the path rectangle is inset by half the width
            // and shrunk by a full width; the stroke's outer edge then meets the canvas edge. For
            // a 100 px wide canvas and bThick 4, the path spans x 2 to 98 and the stroke covers 0
            // to 4 and 96 to 100.
            val bThick = params.thickness.toPx()
            val bgColor = params.bg
            val borderColor = params.border

            // When a border is drawn, the fill uses the same inset rectangle so its corners line
            // up with the stroke. With zero thickness or no border color, the fill covers the full
            // canvas instead.
            if (bThick > 0 && borderColor != null) {
                if (bgColor != null) {
                    drawRoundRect(
                        color = bgColor,
                        topLeft = Offset(bThick / 2, bThick / 2),
                        size = androidx.compose.ui.geometry.Size(
                            size.width - bThick,
                            size.height - bThick
                        ),
                        cornerRadius = CornerRadius(roundedRadius.toPx())
                    )
                }

                // Drawn after the fill so the border sits on top of it.
                drawRoundRect(
                    color = borderColor,
                    topLeft = Offset(bThick / 2, bThick / 2),
                    size = androidx.compose.ui.geometry.Size(
                        size.width - bThick,
                        size.height - bThick
                    ),
                    cornerRadius = CornerRadius(roundedRadius.toPx()),
                    style = Stroke(width = bThick)
                )

            } else if (bgColor != null) {
                drawRoundRect(
                    color = bgColor,
                    cornerRadius = CornerRadius(roundedRadius.toPx())
                )
            }
        }
        // Padding uses the passed borderThickness, not params.thickness, so the text inset stays
        // the same when focus doubles the stroke. With a 2 dp border the text is inset 6 dp, while
        // a focused 4 dp stroke reaches only 4 dp in from the edge.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(borderThickness * 3),
            contentAlignment = Alignment.TopStart
        ) {
            AutoSizeText(
                modifier = Modifier.align(Alignment.Center),
                text = label,
                maxLines = maxLines,
                style =  myTextStyle,
                color = params.text
            )
        }
    }
}

/**
 * Draws a stadium-shaped button with an optional square painter and the text in one of two
 * layouts. With ignorePainter true, the text is centered over the whole padded button, and any
 * painter is still drawn afterwards on top of it at the left. With ignorePainter false, the text
 * is centered in the space left between the painter and the right spacer.
 */
@Composable
private fun Draw_Button_Stadium(
    modifier: Modifier,
    isPressed: Boolean,
    isFocused: Boolean,
    painter: Painter?,
    ignorePainter: Boolean,
    drawBorder: Boolean,
    borderThickness: Dp,
    text: String?,
    maxLines: Int
) {
    val myTextStyle = kTextStyle().copy(textAlign = TextAlign.Center)

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        val params = InfoForState(
            isNormal = true,
            isPressed = isPressed,
            isFocused = isFocused,
            isProblem = false,
            borderThickness = borderThickness
        )
        Canvas(modifier = Modifier.fillMaxSize()) {
            // The corner radius equals the full height, so both short ends are fully rounded. The
            // fill is not inset here, so it spans the whole canvas even when a border is drawn.
            params.bg?.let {
                drawRoundRect(
                    color = it,
                    cornerRadius = CornerRadius(size.height)
                )
            }
            // The border is drawn only when drawBorder is true and InfoForState returned a border
            // color. It is inset by half its width, as in the rounded button.
            params.border?.takeIf { drawBorder }?.let {
                val bThick = params.thickness.toPx()
                drawRoundRect(
                    color = it,
                    topLeft = Offset(bThick/2,bThick/2),
                    size = Size(width = size.width - bThick, height = size.height - bThick),
                    cornerRadius = CornerRadius(size.height),
                    style = Stroke(width = bThick)
                )
            }
        }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(borderThickness * 3),
            contentAlignment = Alignment.TopStart
        ) {
            // Overlay mode: the text ignores the painter's space and is centered on the padded
            // button.
            if(ignorePainter && text != null) {
                AutoSizeText(
                    modifier = Modifier.align(Alignment.Center),
                    text = text,
                    maxLines = maxLines,
                    style = myTextStyle,
                    color = params.text
                )
            }
        }
        // The Spacers at both ends each take half the row height as their width, matching the
        // radius of the rounded ends, so the painter and text stay clear of the curves. At 40 dp
        // height, each spacer is 20 dp wide and the painter is 40 dp square.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Spacer(
                modifier = Modifier
                    .fillMaxHeight()
                    .aspectRatio(0.5f)
            )
            // Whenever a painter is given it is drawn, in overlay mode too, as a square at the
            // full row height.
            if (painter != null) {
                Image(
                    painter = painter,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxHeight()
                        .aspectRatio(1f)
                )
            }
            // Takes all the width left after the spacers and the painter; in side mode the text is
            // centered here.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                if(!ignorePainter && text != null) {
                    AutoSizeText(
                        modifier = Modifier.align(Alignment.Center),
                        text = text,
                        maxLines = maxLines,
                        style = myTextStyle,
                        color = params.text
                    )
                }
            }
            Spacer(
                modifier = Modifier
                    .fillMaxHeight()
                    .aspectRatio(0.5f)
            )
        }
    }
}

// =============================================================================
// Shared internals
// =============================================================================

@Composable
private fun Helper_Button_RoundCorners(
    modifier: Modifier,
    isPressed: Boolean,
    isFocused: Boolean
) {
    // Supplies a fixed 400 by 400 dp LayoutInfo so that buttonBorderThickness and roundedRadius,
    // read from LocalLayoutInfo.current, resolve inside the preview; those reads must sit inside
    // this provider to see it. isProblem is true, so this preview shows the problem colors.
    CompositionLocalProvider(
        LocalLayoutInfo provides LayoutInfo(400.dp, 400.dp, null)
    ) {
        Draw_Button_RoundCorners(
            modifier = modifier,
            isPressed = isPressed,
            isFocused = isFocused,
            label = "Testg\u00CE",
            maxLines = 1,
            borderThickness = LocalLayoutInfo.current.buttonBorderThickness(),
            roundedRadius = LocalLayoutInfo.current.roundedRadius(),
            isProblem = true
        )
    }
}

@Composable
private fun Helper_Button_Stadium(
    modifier: Modifier,
    isPressed: Boolean,
    isFocused: Boolean,
    painter: Painter? = null,

    ) {
    CompositionLocalProvider(
        LocalLayoutInfo provides LayoutInfo(400.dp, 400.dp, null)
    ){
        // Uses overlay mode with a border, so the text is centered over the whole button even when
        // a painter is shown.
        Draw_Button_Stadium(
            modifier = modifier,
            isPressed = isPressed,
            isFocused = isFocused,
            painter = painter,
            ignorePainter = true,
            drawBorder = true,
            borderThickness = LocalLayoutInfo.current.buttonBorderThickness(),
            text = "Testg\u00CE",
            maxLines = 1
        )
    }
}

/**
 * Maps an interaction state to fill color, border color and border thickness. The order of checks
 * makes pressed win over focused: pressed uses the pressed fill and doubles the border only if
 * also focused; focused alone keeps the idle fill and doubles the border; idle keeps both at their
 * normal values. With isNormal false the fill is null in every case, and the border is dropped
 * only when idle.
 */
private fun InfoForState(
    borderThickness: Dp,
    isNormal: Boolean = true,
    isPressed: Boolean = false,
    isFocused: Boolean = false,
    isProblem: Boolean = false,
    source: InfoSource? = null
) : Info {

    // blendARGB with ratio 1.0 returns the second color, so the idle problem fill is argonOrange
    // itself.
    val normalBgColorNew = if( isProblem) {
        Color(
            ColorUtils.blendARGB(
                Color(0xFFB35F17).toArgb(),
                argonOrange.toArgb(),
                1.0f
            )
        )
    } else {
        // Ratio 0.2 moves 20% of the way from argonBlueDarker toward argonBlue, giving a fill
        // slightly lighter than argonBlueDarker.
        Color(
            ColorUtils.blendARGB(
                argonBlueDarker.toArgb(),
                argonBlue.toArgb(),
                0.2f
            )
        )
    }


    // Ratio 0.0 returns the first color unchanged. The pressed fill is therefore the literal color
    // for problem buttons and argonBlueDarker otherwise, and the change from the idle fills is
    // what shows a press.
    val bgColorNew = if( isProblem) {
        Color(
            ColorUtils.blendARGB(
                Color(0xFFB35F17).toArgb(),
                argonOrange.toArgb(),
                0.0f
            )
        )
    } else {
        Color(
            ColorUtils.blendARGB(
                argonBlueDarker.toArgb(),
                argonBlue.toArgb(),
                0.0f
            )
        )
    }






        // With a borderThickness of 2 dp, pressed and focused gives 4 dp, and pressed alone gives
        // 2 dp.
        if (isPressed) {
            return Info(
                bg = if (isNormal) bgColorNew else null,
                border = color_ButtonBorder,
                thickness = if (isFocused) {
                    borderThickness * 2
                } else {
                    borderThickness
                }
            )
        } else if (isFocused) {
            // Focus alone keeps the idle fill and shows only through the doubled border.
            return Info(
                bg = if (isNormal) normalBgColorNew else null,
                border = color_ButtonBorder,
                thickness = borderThickness * 2
            )
        }

        return Info(
            bg = if (isNormal) normalBgColorNew else null,
            border = if (isNormal) color_ButtonBorder else null,
            thickness = borderThickness
        )
}

/**
 * Stacks the rounded button's three states at equal heights.
 */
@Preview(showBackground = false)
@Composable
private fun Preview_Button_RoundCorners() {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Reused for every button, so each gets weight 1 and an equal share of the column height
        // left after the 2 dp spacers.
        val lineModifier = Modifier
            .fillMaxWidth(1f)
            .weight(1f)

        Helper_Button_RoundCorners(
            modifier = lineModifier,
            isPressed = false,
            isFocused = false
        )
        Spacer(modifier = Modifier.height(2.dp))
        Helper_Button_RoundCorners(
            modifier = lineModifier,
            isPressed = false,
            isFocused = true
        )

        Spacer(modifier = Modifier.height(2.dp))
        Helper_Button_RoundCorners(
            modifier = lineModifier,
            isPressed = true,
            isFocused = false
        )
    }
}

@Preview(showBackground = false)
@Composable
private fun Preview_Button_Stadium() {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val lineModifier = Modifier
            .fillMaxWidth(1f)
            .weight(1f)

        // Only this first, idle button shows the painter; the focused and pressed ones are drawn
        // without it.
        Helper_Button_Stadium(
            modifier = lineModifier,
            isPressed = false,
            isFocused = false,
            painter = painterResource(R.drawable.premium_p)
        )
        Spacer(modifier = Modifier.height(2.dp))
        Helper_Button_Stadium(
            modifier = lineModifier,
            isPressed = false,
            isFocused = true
        )
        Spacer(modifier = Modifier.height(2.dp))
        Helper_Button_Stadium(
            modifier = lineModifier,
            isPressed = true,
            isFocused = false
        )
    }
}
