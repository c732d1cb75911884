package com.lorririo.retro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.dp
import com.lorririo.common.AutoSizeText
import com.lorririo.common.TextSegment
import com.lorririo.retro.argonui.Button_RoundCorners
import com.lorririo.retro.argonui.LocalLayoutInfo
import com.lorririo.retro.argonui.kTextStyle
import com.lorririo.retro.theming.argonBlue

@Composable
private fun Show_LeftText_B(modifier: Modifier) {

    val baseTextStyle = kTextStyle()
    val argonBold = baseTextStyle.copy(fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
    val argonNormal = baseTextStyle.copy(fontWeight = FontWeight.Normal)
    // One segment instance is used for both blank lines in the list below.
    val emptyLineSegment = TextSegment(0.5f, 1, text = "\n")

    val text1Segments = listOf (
        TextSegment(1.0f, 2, autoSize = true, style = argonBold, text = "Upgrade to Argon Premium today\nand lock in early adopter pricing!"),
        emptyLineSegment,
        TextSegment(0.95f,1, autoSize = true, style = argonBold, text = "Your subscription includes:"),
        TextSegment(0.9f,3, autoSize = true, style = argonNormal, text = "• Cloud Saves\n• Premium Titles\n• Bring Your Own Games"),
        emptyLineSegment,
        TextSegment(0.8f,2, autoSize = true, style = argonNormal, text = "Keep your early adopter pricing for as\n long as you keep your subscription!")
    )

    AutoSizeText(modifier, text1Segments)
}

@Composable
private fun Show_OneAmazonSubscribePanel(modifier: Modifier = Modifier, line1: String? = null, line2a: String? = null, line2b: String? = null, line3: String? = null, onClick: (() -> Unit)? = null, focusRequester: FocusRequester? = null) {

    val baseTextStyle = kTextStyle()
    val argonBold = baseTextStyle.copy(fontWeight = FontWeight.Bold )
    val argonNormal = baseTextStyle.copy(fontWeight = FontWeight.Normal)
    val buttonBorderThickness = LocalLayoutInfo.current.buttonBorderThickness
    val roundedRadius = LocalLayoutInfo.current.roundedRadius

    // Padding comes after the background so the blue fill covers it, and it scales with border
    // thickness: a thickness of 2 dp gives 12 dp sideways and 8 dp vertically.
    val backgroundModifier = modifier
        .background(argonBlue, RoundedCornerShape(roundedRadius))
        .padding(horizontal = 6*buttonBorderThickness, vertical = 4*buttonBorderThickness)

    Box(modifier = backgroundModifier, contentAlignment = Alignment.TopStart) {
        // The text area takes 55% of the width from the start edge and the button 40% from the end
        // edge, so about 5% stays free between them.
        Box(modifier = Modifier.fillMaxWidth(0.55f).align(Alignment.CenterStart), contentAlignment = Alignment.TopStart) {

            // Only the lines that are not null are listed, so an absent line leaves no blank row.
            val segments = mutableListOf<TextSegment>()

            if (line1 != null) {
                segments.add(TextSegment(1.0f, 1, style = argonNormal, text = line1))
            }
            if (line2a != null || line2b != null) {
                // A null part counts as empty text, so line2a = "$4" with line2b = null gives
                // "$4", and two nulls never reach here.
                val line2Text = "${line2a ?: ""}${line2b ?: ""}"
                segments.add(TextSegment(2.0f, 1, style = argonBold, text = line2Text))
            }
            if (line3 != null) {
                segments.add(TextSegment(1.0f, 1, style = argonBold, text = line3))
            }
            AutoSizeText(segments = segments)
        }

        Button_RoundCorners(
            modifier = Modifier.fillMaxWidth(0.4f).fillMaxHeight(0.65f).align(Alignment.CenterEnd),
            "Subscribe",
            onClick = onClick,
            borderThickness = buttonBorderThickness,
            cornerRadius = roundedRadius
        )
    }
}

@Composable
fun Show_SubscribeButtonForMarketplace(platformLineNumber: Int, subscribeFocusRequester: FocusRequester, IsHelpOverlay: Boolean, currentMessage: String, messageY: Float, modifier: Modifier = Modifier): Int {

    val baseTextStyle = kTextStyle()

    val shortMarketLine = if (kIsSteamBuild) {
        "Buy On Steam"
    } else {
        "Get on Amazon"
    }

    // The computed size for the market line plus 2 sp; the `!!` throws if ArgonScreenLayoutInfo
    // has not been set yet.
    val builtin_fontSize = TextUnit(CalculateTextSize(shortMarketLine, highDisplayPixels, ArgonScreenLayoutInfo!!.helpTextWidthForMaxFontSize)+2f, TextUnitType.Sp)

    val comeback = TwoArgonPanels (
        modifier = modifier.padding(6.dp, 2.dp),
        topText = shortMarketLine,
        bottomText = "Subscribe",
        fontSize = builtin_fontSize,
        onClick = {},
        hide =  IsHelpOverlay,
        hintText = currentMessage,
        hintY = messageY,
        hintYRequester = subscribeFocusRequester,
        initYRequester = subscribeFocusRequester
    )

    return comeback
}
