package com.lorririo.retro

import c2.FontWeight
import com.lorririo.common.AutoSizeText
import com.lorririo.common.TextSegment
import com.lorririo.retro.argonui.Button_RoundCorners
import com.lorririo.retro.argonui.LocalLayoutInfo
import com.lorririo.retro.argonui.kTextStyle
import com.lorririo.retro.argonui.kThick
import com.lorririo.retro.argonui.kThin
import com.lorririo.retro.theming.argonBlue
import unit.RoundedCornerShape
import g0.CircularProgressIndicator
import k0.Composable
import u.background
import w0.Alignment
import w0.Modifier
import x.Box
import x.Spacer
import x.fillMaxHeight
import x.fillMaxWidth
import x.height
import x.padding
import x.requiredHeightIn
import x.requiredSize
import z0.FocusRequester

@Composable
private fun Show_OneGoogleSubscribePanel(
    modifier: Modifier = Modifier,
    line1:String? = null,
    line2a: String? = null,
    line2b:String? = null,
    line3: String? = null,
    onClick: (()->Unit)? = null,
    focusRequester: FocusRequester? = null
) {
    val labelTextStyle = kTextStyle().copy(fontWeight = FontWeight.Normal)
    val bigTextStyle = kTextStyle().copy(fontWeight = FontWeight.Bold)
    val borderThickness = LocalLayoutInfo.current.buttonBorderThickness
    val cnrRadius = LocalLayoutInfo.current.roundedRadius

    // Padding scales with the border thickness: a thickness of 2 gives 12 horizontally and 8
    // vertically.
    Box(modifier.background(
        color=argonBlue,
        shape = RoundedCornerShape(cnrRadius))
        .padding(horizontal = 6*borderThickness, vertical=4*borderThickness))
    {
        // The text takes 55% of the width and the button 40% from the opposite edge, leaving a 5%
        // gap; if the two fractions sum past 1 they overlap.
        Box(
            Modifier.fillMaxWidth(0.55f).align(Alignment.CenterStart)) {
            val lines: MutableList<TextSegment> = mutableListOf()
            if (line1 != null)
                lines.add(TextSegment(1.0f, 1, style = labelTextStyle, text = line1))
            // The second line joins both parts; it is shown when either part is given
            var line2s: String = ""
            if (line2a != null) line2s += line2a
            if(line2b != null) line2s += line2b
            if(line2a != null || line2b != null)
                lines.add(TextSegment(2.0f, 1, style = bigTextStyle, text = line2s))
            if (line3 != null)
                lines.add(TextSegment(1.0f, 1, style = bigTextStyle, text = line3))
            // If all four line arguments are null, an empty list is passed.
            AutoSizeText(segments = lines)
        }
        Button_RoundCorners(
            modifier = Modifier.fillMaxWidth(0.40f).fillMaxHeight(0.65f).align(Alignment.CenterEnd),
            text = "Subscribe",
            onClick=onClick,
            borderThickness = borderThickness,
            roundedRadius = cnrRadius)
    }
}
@Composable
private fun Show_ProcessingGoogleSubscriptionChanges() {
    Show_StatusText("Google is processing subscription changes")
    Spacer(Modifier.height(kThick()))
    // A square spinner, twice the thick spacing on each side.
    CircularProgressIndicator(Modifier.requiredSize(kThick()*2.0f, kThick()*2.0f))
}
@Composable
private fun Show_StatusText(text: String) {
    // The height cap of three thin units keeps a status message from growing taller than that,
    // whatever its length.
    AutoSizeText(
        modifier= Modifier.fillMaxWidth(0.8f).requiredHeightIn(max = kThin() * 3.0f),
        maxLines = 1,
        text = text)
}
