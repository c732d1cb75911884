package com.lorririo.retro

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.times
import com.lorririo.common.AutoSizeText
import com.lorririo.common.TextSegment
import com.lorririo.retro.argonui.LocalLayoutInfo
import com.lorririo.retro.argonui.kBannerHeight
import com.lorririo.retro.argonui.kTextStyle
import com.lorririo.retro.argonui.kUnits
import com.lorririo.retro.theming.argonBlue

// A single subscription card with only a title and a message, no price
@Composable
private fun ShowOneSubscription_Simple(subscriptionTitle:String, message:String) {

    val currentS = LocalLayoutInfo.current
    val buttonBorderThickness = currentS.buttonBorderThickness
    val roundedRadius = currentS.roundedRadius

    // Background is applied before padding, so the blue rounded fill covers the inset too. Aspect
    // ratio 3 makes the card three times as wide as it is tall.
    val modifierSize = Modifier.aspectRatio( 3f)
        .background(
            color = argonBlue,
            shape = RoundedCornerShape(roundedRadius)
        )
        .padding(
            horizontal = 6*buttonBorderThickness,
            vertical = 4*buttonBorderThickness
        )

    Box (
            modifier = modifierSize ,
        contentAlignment = Alignment.TopStart,
    ) {
        ShowOneSubscription(subscriptionTitle = subscriptionTitle, message = message)

    }
}

@Composable
private fun Show_LeftText(modifier: Modifier,
                          summary:SubscriptionsSummary,
                          isWide:Boolean) {
    // A live subscription gets the feature list, otherwise the alternative text is shown.
    if (summary.hasAnyLiveSubscription()) {
        Show_LeftText_A(modifier,summary)
    } else {
        Show_LeftText_B(modifier)
    }
}

@Composable
private fun Show_LeftText_A(modifier: Modifier,
                            summary:SubscriptionsSummary) {
    val kTextStyle = kTextStyle()
    val style1 = kTextStyle.copy(fontWeight = FontWeight.Normal)
    val styleTitle = kTextStyle.copy(
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
    val segments = mutableListOf<TextSegment>()

    // Carries only a newline and is used as a vertical spacer. The same instance is added wherever
    // a gap is needed.
    val lineBreak = TextSegment(
        widthFraction = 0.5f,
        maxLines = 1,
        text = "\n"
    )


    // A complementary subscription takes precedence, so the early adopter title is never shown
    // alongside it.
    if (summary.comp!=null) {
        segments.add(
            TextSegment(
                widthFraction = 1.0f,
                maxLines = 1,
                autofix = true,
                text = "Your complementary subscription includes:",
                style = styleTitle
            )
        )
    } else {

        // Early adopter section
        if (summary.showKeepEarlyAdopter()) {
            segments.add(
                TextSegment(
                    widthFraction = 1.0f,
                    maxLines = 1,
                    autofix = true,
                    text = "You are an Argon Early Adopter",
                    style = styleTitle
                )
            )
            segments.add(lineBreak)
        }

        // This is the non-complementary path
        segments.add(
            TextSegment(
                widthFraction = 0.95f,
                maxLines = 1,
                autofix = true,
                text = "Your subscription includes:",
                style = styleTitle
            ))
    }

    val text2 = "• Cloud Saves\n" +
            "• Premium Titles\n" +
            "• Bring Your Own Games"
    // maxLines is 3 to match the three bullet lines in text2, so none is cut off.
    segments.add(TextSegment(
        widthFraction = 0.9f,
        maxLines = 3,
        autofix = true,
        text = text2,
        style = style1
    ))

    // The two spacers separate the warning from the feature list.
    if (summary.hasMultipleUncancelledSubscriptions()) {
        segments.add(lineBreak)
        segments.add(lineBreak)
        segments.add(TextSegment(
            widthFraction = 0.9f,
            maxLines = 2,
            autofix = true,
            text = "You have multiple subscriptions. You need only one and should cancel the others",
            style = styleTitle
        ))
    }

    AutoSizeText(
        modifier = modifier,
        segments = segments,
    )
}

@Composable
private fun Show_KeepEarlyAdopter(modifier: Modifier= Modifier, isWide:Boolean) {
    val style:TextStyle
    val maxLines:Int
    val text:String

    if (isWide) {
        style = TextStyle(
            textAlign = TextAlign.Center,
        )
        maxLines = 1
        text = "Keep your early adopter pricing for as long as you keep your subscription!"
    } else {

        style = TextStyle(
            textAlign = TextAlign.Center,
        )
        // The narrow text carries an explicit newline, and maxLines 2 matches the two resulting
        // lines.
        maxLines = 2
        text = "Keep your early adopter pricing for as\n long as you keep your subscription!"
    }

    AutoSizeText(
        modifier = modifier,
        maxLines=maxLines,
        autofix = true,
        style=style,
        text=text,
    )
}

@Composable
private fun Show_Banner(hasSubscription:Boolean){

    val bannerModifier = Modifier.height(kBannerHeight())
    val bannerBorder = kUnits() * 6
    // Modifier order builds nested bands. With kUnits() at 1.dp, bannerBorder is 6.dp, giving 6.dp
    // of white, then 6.dp of blue at top and bottom. The image gets the banner height minus 24.dp.
    val modifier1 = bannerModifier
        .background(Color.White)
        .padding(top = bannerBorder, bottom = bannerBorder)

    val modifier2 = modifier1.background(argonBlue)
    // This second padding insets the image inside the blue band, so the blue shows above and below
    // it.
    val modifier3 = modifier2.padding(
        top = bannerBorder * 1,
        bottom = bannerBorder * 1
    )

    Box(
        modifier = modifier3,
        contentAlignment = Alignment.TopStart
    ) {
        Image(
            painter = painterResource(
                id = if (hasSubscription) R.drawable.premium else R.drawable.premium_go
            ),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .align(Alignment.Center),
        )
    }
}
