@file:JvmName("Fragment_SubscriptionKt")

package com.lorririo.retro

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import com.android.billingclient.api.SkuDetails
import com.lorririo.common.CommonUtils
import com.lorririo.common.verticalFadingEdge
import com.lorririo.retro.amazon_iap.SubscriptionManager
import com.lorririo.retro.argonui.kThick
import kotlinx.coroutines.delay

/**
 * When true, the current time is shown above the subscription cards. The value never changes at
 * runtime.
 */
private val kShowDebugStuff: Boolean = false

// A composable that shows UI for subscribing or managing subscriptions. The logic of the UI is
// that the store's subscribe options are shown if !hasAnyLiveSubscription()
@Composable
private fun Show_SubscribeOrSubscriptions(
    modifier: Modifier = Modifier,
    info_GoogleSub: Info_GoogleSub,
    onLaunchBillingFlow: ((selectedSkuDetails: SkuDetails?, purchaseToken: String?) -> Unit)?,
    subscriptionManager: SubscriptionManager?,           // MUST be non-null if Amazon is the available store
    onStartAmazonPurchaseFlow: ((AmazonSubSku: String) -> Unit)?,
    onManageSub: ((SubSku: String) -> Unit)?,
    onCancelSub: ((SubSku: String, purchaseToken: String) -> Unit)?,
    subscriptionsSummary: SubscriptionsSummary,          // (if hasAny... then that subscription type is NOT null here)
    includeTopSpacer: Boolean = false,
) {
    var now by remember {
        mutableStateOf(System.currentTimeMillis())
    }

    // Refresh the current time once a second
    LaunchedEffect(0) {
        // The effect key is a constant, so this loop starts once and runs until the composable
        // leaves the composition. Cancelling the effect interrupts the delay, which is how the
        // loop ends. Each tick writes the time into now, which recomposes every card with a fresh
        // millisNow.
        while (true) {
            now = System.currentTimeMillis()
            delay(1000)
        }
    }

    val scrollState = rememberScrollState()

    // Fade the edges over three times the standard spacing, then make the content scrollable
    val scrollModifier = modifier.verticalFadingEdge(scrollState, kThick() * 3).verticalScroll(scrollState)

    Column (
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = scrollModifier,
    ) {
        if(includeTopSpacer)
            Spacer(Modifier.height(kThick()))

        // Subscribe options appear only when there is no live subscription. Otherwise each present
        // subscription gets its own card, in the fixed order comp, Google monthly, Google yearly,
        // Amazon.
        if(subscriptionsSummary.hasAnyLiveSubscription()) {
            if(kShowDebugStuff)
                Text(text = "Now: " + millisAsDate(now, now), style = MaterialTheme.typography.caption, color = Color(0xFF888888))

            // This is a plain local, not remembered state. It starts as false on every
            // recomposition, so the first card emitted in that pass never gets a leading spacer.
            var spacerEmitted = false

            // Puts a spacer between cards, but not before the first one
            @Composable
            fun pEmitSpacerIfNeeded() {
                if(spacerEmitted) {
                    Spacer(Modifier.height(kThick()))
                }
                spacerEmitted = true
            }

            if(subscriptionsSummary.comp != null) {
                pEmitSpacerIfNeeded()
                ShowOneSubscription_Comp(
                    millisNow = now,
                    sub = subscriptionsSummary.comp,
                    hasAnyNonComp = subscriptionsSummary.hasAnyNonComp()
                )

            }
            if(subscriptionsSummary.googleMonthlyEvenIfCancelling != null) {
                pEmitSpacerIfNeeded()

                // A null token means neither Cancel nor a switch can be offered for this card.
                val switchPurchaseToken: String? = subscriptionsSummary.googleMonthlyEvenIfCancelling.purchaseToken
                var callback: (() -> Unit)? = null
                val switchString: String?
                val showCancel: Boolean
                // With more than one uncancelled subscription, this card offers Cancel instead of
                // a plan switch. Without a cancel callback or a purchase token it offers neither.
                if(subscriptionsSummary.hasMultipleUncancelledSubscriptions()) {
                    if(onCancelSub != null && switchPurchaseToken != null) {
                        callback = {
                            onCancelSub(
                                "retro.earlyadopter.monthly",
                                switchPurchaseToken
                            )
                        }
                        switchString = "Cancel"
                        showCancel = true
                    } else {
                        switchString = null
                        showCancel = false
                    }
                } else {
                    // A switch is offered only when no yearly subscription exists, a billing
                    // callback is set, this subscription has a purchase token, and the yearly
                    // SkuDetails has been loaded. Passing the existing token lets the billing flow
                    // treat the purchase as a replacement.
                    if (subscriptionsSummary.googleYearly == null && onLaunchBillingFlow != null && switchPurchaseToken != null) {
                        val foundYearly =
                            info_GoogleSub.listSkuDetails?.find { it.sku == "retro.earlyadopter.yearly" }
                        if (foundYearly != null) {
                            callback = {
                                onLaunchBillingFlow(foundYearly, switchPurchaseToken)
                            }
                            switchString = "Switch to Yearly"
                        } else {
                            switchString = null
                        }
                    } else {
                        switchString = null // either already monthly+yearly, or not yet gotten those skus.
                    }
                    showCancel = false
                }

                // onManageSub is always passed through, whatever switch or cancel choice was made
                // above.
                ShowOneSubscription_Google(
                    millisNow = now,
                    googleSubscriptionSku = "retro.earlyadopter.monthly",
                    googleSub = subscriptionsSummary.googleMonthlyEvenIfCancelling,
                    onCancelSubscriptionGoogle = onManageSub,
                    onCancelGoogleOnClick = callback,
                    switchString = switchString,
                    showCancelString = showCancel
                )
            }

            if(subscriptionsSummary.googleYearlyEvenIfCancelling != null) {
                pEmitSpacerIfNeeded()

                val switchPurchaseToken: String? = subscriptionsSummary.googleYearlyEvenIfCancelling.purchaseToken
                var callback: (() -> Unit)? = null
                val switchString: String?
                val showCancel: Boolean
                if(subscriptionsSummary.hasMultipleUncancelledSubscriptions()) {
                    if(onCancelSub != null && switchPurchaseToken != null) {
                        callback = {
                            onCancelSub(
                                "retro.earlyadopter.yearly",
                                switchPurchaseToken
                            )
                        }
                        switchString = "Cancel"
                        showCancel = true
                    } else {
                        switchString = null
                        showCancel = false
                    }
                } else {
                    // This checks googleMonthlyEvenIfCancelling, so a cancelling monthly
                    // subscription still suppresses the switch. The monthly card checks
                    // googleYearly instead.
                    if (subscriptionsSummary.googleMonthlyEvenIfCancelling == null && onLaunchBillingFlow != null && switchPurchaseToken != null) {
                        val foundMonthly =
                            info_GoogleSub.listSkuDetails?.find { it.sku == "retro.earlyadopter.monthly" }
                        if (foundMonthly != null) {
                            callback = {
                                onLaunchBillingFlow(foundMonthly, switchPurchaseToken)
                            }
                            switchString = "Switch to Monthly"
                        } else {
                            switchString = null
                        }
                    } else {
                        switchString = null // either already monthly+yearly, or not yet gotten those skus.
                    }
                    showCancel = false
                }

                ShowOneSubscription_Google(
                    millisNow = now,
                    googleSubscriptionSku = "retro.earlyadopter.yearly",
                    googleSub = subscriptionsSummary.googleYearlyEvenIfCancelling,
                    onCancelSubscriptionGoogle = onManageSub,
                    onCancelGoogleOnClick = callback,
                    switchString = switchString,
                    showCancelString = showCancel
                )
            }

            if(subscriptionsSummary.amazonSub != null) {
                pEmitSpacerIfNeeded()
                ShowOneSubscription_Amazon(
                    millisNow = now,
                    sku = subscriptionsSummary.amazonSub!!.sku,
                    sub = subscriptionsSummary.amazonSub!!,
                    onCancelExplanationAmazon = onManageSub
                )
            }

            // Trailing space after the last card so it does not sit against the faded bottom edge.
            Spacer(Modifier.height(kThick()))


        } else {
            // Previews take the Google path, so they render without Play Services on the host.
            if (LocalInspectionMode.current || CommonUtils.sIsGooglePlayServicesAvailable()) {
                // Show the Google subscriptions
                if (info_GoogleSub.listSkuDetails != null) {
                    if (onLaunchBillingFlow != null) {
                        // A panel appears only when onLaunchBillingFlow is non-null. The purchase
                        // token is null here, so each panel starts a new purchase rather than a
                        // replacement.
                        for(nextSku in info_GoogleSub.listSkuDetails) {
                            val subtitle:String
                            if(nextSku.sku == "retro.earlyadopter.monthly") {
                                subtitle = "Monthly"
                            } else if(nextSku.sku == "retro.earlyadopter.yearly") {
                                subtitle = "Yearly"
                            } else {
                                // SKUs other than the two known ones are still listed, with the
                                // title "Unknown".
                                subtitle = "Unknown"
                            }
                            Show_OneGoogleSubscribePanel(
                                modifier = Modifier
                                    .aspectRatio(4f),
                                title = subtitle,
                                price = nextSku.price,
                                onLaunchBillingFlow = {
                                    onLaunchBillingFlow(nextSku, null)
                                }
                            )

                            // This spacer follows every panel, including the last.
                            Spacer(Modifier.height(kThick()))
                        }
                    }
                } else {
                    // Up means the store connection succeeded but SkuDetails have not arrived yet.
                    // That case shows only a spinner.
                    when (info_GoogleSub.status) {
                        GoogleSubStatus.Up -> CircularProgressIndicator()
                        GoogleSubStatus.Down -> Show_StatusText(text = "Unable to connect to Google services currently. Please try again later")
                        GoogleSubStatus.Unknown -> {
                            CircularProgressIndicator()
                            Show_StatusText(text = "Google billing status unknown")
                        }
                        GoogleSubStatus.Unsupported -> Show_StatusText(text = "Google billing unsupported")
                        else -> Show_StatusText(text = "Hmmm")
                    }
                }
            } else if(CommonUtils.sIsAmazonAvailable()) {
                // Let the user choose which of the Amazon SKUs to subscribe to
                val iterator = subscriptionManager!!.getSubscriptionSKUs().iterator()
                // subscriptionManager is forced non-null above and throws if Amazon is available
                // but none was given. Each entry's subscriptionPeriod becomes the panel title, and
                // its sku is captured for the purchase callback.
                while (iterator.hasNext()) {
                    val stepSKU = iterator.next()
                    val nextSku = stepSKU.value.subscriptionPeriod
                    val price = stepSKU.value.price
                    val sku = stepSKU.value.sku
                    Show_OneAmazonSubscribePanel(
                        modifier = Modifier
                            .aspectRatio(4f),
                        title = nextSku,
                        price = price,
                        onStartAmazonPurchaseFlow = {
                            onStartAmazonPurchaseFlow?.invoke(sku)
                        }
                    )

                    Spacer(Modifier.height(kThick()))
                }
            } else {
                // Reached when the device offers neither Google Play Services nor Amazon and the
                // code is not in preview.
                Show_StatusText(text = "No app store supported in this device")
            }
        }
    }
}
