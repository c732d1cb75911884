package com.lorririo.retro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.times
import com.lorririo.retro.argonui.LocalLayoutInfo
import com.lorririo.retro.theming.argonBlue

@Composable
private fun ShowOneSubscription_Comp(now : Long, time : SubscriptionStateWithTime, hasAnyNonComp : Boolean) {

    val haveExpiry = time.expiryTimeMillis

    // A null expiry means the complementary subscription never expires.
    if (haveExpiry == null) {
        ShowOneSubscription_Simple("Complementary subscription", "Doesn't expire")
    } else {
        ShowOneSubscription_Simple("Complementary",  "Will expire ${millisAsUserVisibleDate(haveExpiry, now)}")
    }
}
@Composable
private fun ShowOneSubscription_Google(now : Long, subscriptionId : String?, time : SubscriptionStateWithTime, onManageSub: ((String) -> Unit)?, changeClick : (() -> Unit)?, changeLabel : String, changeIsProblem : Boolean = false) {

    val pkg_name = "com.lorririo.retro"

    // mainClick stays null when onManageSub is null. Otherwise the link names the sku and package
    // only when the subscription id is known.
    val mainClick : (() -> Unit)? = onManageSub?.let { it -> {
        if (subscriptionId != null) {
            it(String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s", subscriptionId, pkg_name))
        } else {
            it("https://play.google.com/store/account/subscriptions")
        }
    } }

    val LayoutInfo = LocalLayoutInfo.current

    val buttonBorderThickness = LayoutInfo.buttonBorderThickness
    val roundedRadius = LayoutInfo.roundedRadius

    // Width is three times height. With a border thickness of 2dp, padding is 8dp vertical and
    // 12dp horizontal.
    Box(
        Modifier
            .aspectRatio(3f)
            .background(argonBlue, RoundedCornerShape(roundedRadius))
            .padding(vertical = 4 * buttonBorderThickness, horizontal = 6 * buttonBorderThickness),
        contentAlignment = Alignment.TopStart
    ) {

        // run gives the label that lets the fallback branch leave only this block and skip the
        // final call, which needs every text var assigned.
        run {
            var title : String
            var text:  String
            var buttonLabel : String
            var buttonIsProblem = false
            var mf_changeClick = changeClick
            // Nullable so the not-restorable state can clear the change label.
            var mf_changeLabel : String? = changeLabel
            var mf_changeIsProblem = changeIsProblem

            // A null or unrecognised id falls through to the generic title.
            title = when (subscriptionId) {
                "retro.earlyadopter.yearly" -> "Google Play Yearly"
                "retro.earlyadopter.monthly" -> "Google Play Monthly"
                "com.lorririo.retro.subscription.earlyadopter.yearly" -> "Amazon Yearly"
                "com.lorririo.retro.subscription.earlyadopter.monthly" -> "Amazon Monthly"
                else -> { "Unknown subscription type" }
            }

            when(time.subscriptionState) {
                SubscriptionState.Subscribed,
                SubscriptionState.ProbablySubscribed -> {
                    // Subscribed and ProbablySubscribed require expiryTimeMillis to be set; a null
                    // value throws here.
                    text = "Will automatically renew ${millisAsUserVisibleDate(time.expiryTimeMillis!!, now)}"
                    buttonLabel = "Manage"
                }
                SubscriptionState.GracePeriod -> {
                    text = "There is a billing problem. Access will be suspended ${millisAsUserVisibleDate(time.expiryTimeMillis!!, now)}"
                    buttonLabel = "Fix"
                    buttonIsProblem = true
                }
                SubscriptionState.OnHold -> {
                    buttonIsProblem = true
                    text = "There is a billing problem. Access is suspended"
                    buttonLabel = "Fix"
                }
                SubscriptionState.Pausing -> {
                    // Pausing requires both expiryTimeMillis and autoResumeTimeMillis to be
                    // non-null.
                    text = "The subscription will pause ${millisAsUserVisibleDate(time.expiryTimeMillis!!, now)}\nIt will automatically resume ${millisAsUserVisibleDate(time.autoResumeTimeMillis!!, now)}"
                    buttonLabel = "Resume"
                }
                SubscriptionState.Paused -> {
                    // Paused reads only autoResumeTimeMillis, so expiry may be null in this state.
                    text = "The subscription is paused. It will automatically resume ${millisAsUserVisibleDate(time.autoResumeTimeMillis!!, now)}"
                    buttonLabel = "Resume"
                }
                SubscriptionState.Cancelling -> {
                    text = "The subscription has been cancelled. It can be restored until ${millisAsUserVisibleDate(time.expiryTimeMillis!!, now)}"
                    buttonLabel = "Restore"
                }
                SubscriptionState.CancellingNotRestorable -> {
                    // No change action is offered once the subscription can no longer be restored
                    mf_changeClick = null
                    mf_changeLabel = null
                    mf_changeIsProblem = false
                    text = "The subscription is cancelled and will end ${millisAsUserVisibleDate(time.expiryTimeMillis!!, now)}"
                    buttonLabel = "View"
                }
                else -> {
                    // Any state not listed draws a placeholder and returns before
                    // ShowOneSubscription, since title, text and buttonLabel may be unassigned
                    // here.
                    Text_Body("Shouldn't happen")
                    return@run
                }
            }

            ShowOneSubscription(this, Modifier, mainClick, buttonLabel, buttonIsProblem, mf_changeClick, mf_changeLabel, mf_changeIsProblem, title, text)
        }
    }
}
