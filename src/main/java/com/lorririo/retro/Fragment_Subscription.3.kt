package com.lorririo.retro

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.times
import com.lorririo.common.AutoSizeText
import com.lorririo.common.TextSegment
import com.lorririo.retro.argonui.Button_RoundCorners
import com.lorririo.retro.argonui.LocalLayoutInfo
import com.lorririo.retro.argonui.kTextStyle
import com.lorririo.retro.theming.ArgonBlue

/**
 * Draws title and message on the left, and up to two buttons on the right. A null click hides its
 * button, and a null label shows as empty text.
 */
@Composable
private fun BoxScope.ShowOneSubscription(modifier: Modifier = Modifier,
                                         mainClick: (() -> Unit)? = null, mainLabel : String? = null, mainIsProblem : Boolean = false,
                                         changeClick: (() -> Unit)? = null, changeLabel: String?=  null, changeIsProblem : Boolean = false,
                                         subscriptionTitle: String,
                                         message: String) {
    val kTextStyle = kTextStyle()
    val small_textstyle = kTextStyle.copy(fontWeight = FontWeight.Normal)
    val big_textstyle = kTextStyle.copy(fontWeight = FontWeight.Bold)
    val clickable = mainClick != null || changeClick != null
    // The text box takes focus only when there are no buttons, so a row with no actions can still
    // be reached by focus. At 55% width, it leaves a 5% gap before the 40% button column.
    Box(modifier.focusable(!clickable).fillMaxWidth(if (clickable) 0.55f else 1.0f).align(Alignment.CenterStart), contentAlignment = Alignment.TopStart) {
        AutoSizeText(
            segments = listOf(
                TextSegment(maxLines = 1, textStyle = big_textstyle, text = subscriptionTitle),
                TextSegment(0.25f, 1, text = "\n"),
                TextSegment(0.90f, textStyle = small_textstyle, text = message),
            )
        )
    }
    val layoutInfo = LocalLayoutInfo.current
    val borderThickness = layoutInfo.buttonBorderThickness()
    val roundedRadius =  layoutInfo.roundedRadius()
    Box(
        Modifier.fillMaxWidth(0.4f).fillMaxHeight().align(Alignment.CenterEnd),
        contentAlignment = Alignment.TopStart,
    ) {
        if (mainClick != null) {
            // A lone button is centred at 65% of the column height. With two buttons, each takes
            // 45% (top and bottom), leaving a 10% gap between them.
            Button_RoundCorners(
                Modifier.align(if (changeClick == null) Alignment.CenterEnd else Alignment.TopEnd)                    .fillMaxHeight(if (changeClick == null) 0.65f else 0.45f)
                    .fillMaxWidth(),
                text = mainLabel?:"",
                maxLines = 2,
                onClick = mainClick,
                borderThickness = borderThickness,
                roundedRadius = roundedRadius,
                isProblem = mainIsProblem,
            )
        }
        if (changeClick != null) {
            Button_RoundCorners(
                Modifier.align(if (mainClick == null) Alignment.CenterEnd else Alignment.BottomEnd)
                    .fillMaxHeight(if (mainClick == null) 0.65f else 0.45f)
                    .fillMaxWidth(),
                text = changeLabel?:"",
                maxLines = 2,
                onClick = changeClick,
                borderThickness = borderThickness,
                roundedRadius = roundedRadius,
                isProblem = changeIsProblem,
            )
        }
    }
}

@Composable
private fun ShowOneSubscription_Amazon(now: Long, subscriptionId: String, subscription: SubscriptionStateWithTime, onManageSub: ((String) -> Unit)?) {
    Log.d("Fragment_Subscription", "Displaying Amazon subscription info for $subscriptionId")

    // The lambda is keyed on onManageSub and subscriptionId, so the button gets the same lambda
    // across recompositions until one of them changes.
    val mainClick: (() -> Unit)? = if (onManageSub != null) remember(onManageSub, subscriptionId) { { onManageSub(subscriptionId) } } else null
    val layoutInfo = LocalLayoutInfo.current
    val borderThickness = layoutInfo.buttonBorderThickness()
    val roundedRadius = layoutInfo.roundedRadius()
    // The card's height is a third of its width. Padding scales with the border thickness, e.g.
    // 2dp gives 12dp horizontal and 8dp vertical.
    Box(
        Modifier
            .aspectRatio(3f)
            .background(ArgonBlue, shape = RoundedCornerShape(roundedRadius))
            .padding(horizontal = 6 * borderThickness, vertical = 4 * borderThickness),
        contentAlignment = Alignment.TopStart
    ) {
        // Unrecognised product ids still render, under a generic title.
        val description = when (subscriptionId) {
            "com.lorririo.retro.subscription.earlyadopter.monthly" -> {
                "Amazon Monthly"
            }

            "com.lorririo.retro.subscription.earlyadopter.yearly" -> {
                "Amazon Yearly"
            }

            else -> {
                "Unknown subscription type"
            }
        }
        when (subscription.subscriptionState) {
            // Both states show the same renewal text and a Manage button.
            SubscriptionState.Subscribed, SubscriptionState.ProbablySubscribed -> {
                ShowOneSubscription(
                    subscriptionTitle = description,
                    message = "Will automatically renew.",
                    mainClick = mainClick,
                    mainLabel = "Manage"
                )
            }

            SubscriptionState.CancellingNotRestorable -> {
                // This state must come with an expiry time; a null value throws here.
                val expiryTimeMillis = subscription.expiryTimeMillis!!
                ShowOneSubscription(subscriptionTitle = description,
                    message = "The subscription is cancelled and will end ${
                        millisAsUserVisibleDate(
                            expiryTimeMillis, now
                        )
                    }", mainClick = mainClick, mainLabel = "View",
                )
            }
            else -> {
                Text_Body("Shouldn't happen")
            }
        }
    }
}
