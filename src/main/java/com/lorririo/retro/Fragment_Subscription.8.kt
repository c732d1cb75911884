package com.lorririo.retro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.systemBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import com.android.billingclient.api.SkuDetails
import com.lorririo.common.FormFactor
import com.lorririo.common.LocalScreenConfiguration
import com.lorririo.retro.amazon_iap.SubscriptionManager
import com.lorririo.retro.argonui.kThick
import com.lorririo.retro.argonui.kThin
import com.lorririo.retro.argonui.withArgonGradient
import com.lorririo.retro.argonui.withArgonGradientBottom
import com.lorririo.retro.argonui.withArgonGradientRight
import kotlinx.coroutines.delay
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

@Composable
fun Show_SubscriptionStuff(
    userSubs : Map<String,Any>,
    sub : Info_GoogleSub = Info_GoogleSub(),
    onLaunchBillingFlow: ((SkuDetails, obfuscatedAccountId : String) -> Unit)? = null,
    subscriptionManager: SubscriptionManager? = null,
    onStartAmazonPurchaseFlow: ((obfuscatedAccountId : String) -> Unit)? = null,
    onManageSub: ((offerToken: String) -> Unit)? = null,
    onCancelSub: ((offerToken: String, obfuscatedAccountId : String) -> Unit)? = null,
) {

    var now by remember { mutableStateOf(System.currentTimeMillis())}

    // refresh the clock every ten seconds so the remaining times stay current
    LaunchedEffect(0) {
        // The constant key starts this loop once when the screen enters composition and cancels it
        // at delay() when it leaves. Each write to now recomposes, so remaining times move in
        // 10-second steps.
        while (true) {
            now = System.currentTimeMillis()
            delay(10_000L)
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Rebuilt on every recomposition from the latest clock value and userSubs. Every posture
        // below reads this same summary.
        val summary = SubscriptionsSummary(now,cookedSubscriptionStates(now, userSubs))

        // subscribe/subscriptions panel, placed differently for each posture below
        val llShow_SubscribeOrSubscriptions : @Composable (Boolean, Modifier) -> Unit = {
            flag, modifier -> Show_SubscribeOrSubscriptions(
                modifier,
                sub,
                onLaunchBillingFlow,
                subscriptionManager,
                onStartAmazonPurchaseFlow,
                onManageSub,
                onCancelSub,
                summary,
                flag)
        }

        // In inspection mode these fixed absolute paddings replace the real system bar insets.
        val systemPadding = if ( LocalInspectionMode.current )
            PaddingValues.Absolute(left = 0.dp, top = 63.dp, right = 53.dp, bottom = 0.dp)
            else
            WindowInsets.systemBars.asPaddingValues()

        val layoutDirection = LocalLayoutDirection.current
        // The top is left out because each posture adds its own top spacer from the top inset. The
        // left and right insets are measured for the current layout direction and then assigned to
        // start and end.
        val systemPaddingHorizontal = PaddingValues(
            start = systemPadding.calculateLeftPadding(layoutDirection),
            end = systemPadding.calculateRightPadding(layoutDirection), bottom = systemPadding.calculateBottomPadding())
        // Keeps the top, right and bottom insets but drops the left one. It pads only the pane
        // aligned to the end edge in the Book postures.
        val systemPaddingVertical = PaddingValues(
            top = systemPadding.calculateTopPadding(),
            end = systemPadding.calculateRightPadding(layoutDirection), bottom = systemPadding.calculateBottomPadding())

        val screenConfiguration = LocalScreenConfiguration.current
        when (screenConfiguration.devicePosture) {
            FormFactor.Landscape -> {
                Column(
                    modifier = Modifier
                        .withArgonGradient()
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The spacer is never shorter than kThick(). With a 24.dp top inset and a
                    // 16.dp kThick() it is 24.dp; with no inset it is kThick().
                    Spacer(modifier = Modifier.height(max(systemPadding.calculateTopPadding(), kThick())))

                    // The banner is told only whether any subscription is live at the current
                    // clock value.
                    Show_Banner( summary.hasAnyLiveSubscription() )
                    Box(
                        modifier = Modifier
                            .padding(systemPaddingHorizontal)
                            .weight(1f),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Order matters. While presentingUI is true the pending count is ignored,
                        // and any nonzero count, not just a positive one, shows the processing
                        // text.
                        when {
                            sub.presentingUI -> {
                                Spacer(modifier = Modifier.height(kThick()))
                                Show_StatusText("Waiting for Google Play Store")
                            }
                            sub.pendingPurchaseOperations != 0 -> {
                                Spacer(modifier = Modifier.height(kThick()))
                                Show_ProcessingGoogleSubscriptionChanges()
                            }
                            else -> {
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The two halves take equal width. Each child fills part of
                                    // its half and is centred, leaving a margin.
                                    Box(
                                        modifier = Modifier
                                            .weight(0.5f)
                                            .fillMaxHeight(),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Show_LeftText(
                                            Modifier.fillMaxWidth(0.95f),
                                            summary,
                                            true
                                        )
                                    }
                                    Box(
                                        modifier = Modifier
                                            .weight(0.5f)
                                            .fillMaxHeight(),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        llShow_SubscribeOrSubscriptions(true, Modifier.fillMaxWidth(0.9f))
                                    }
                                }
                            }
                        }
                    }

                    // This sits outside the when above, so in landscape it can show even while the
                    // status or processing text is up. In portrait it appears only in the else
                    // branch.
                    if ( summary.showKeepEarlyAdopter() ) {
                        Show_KeepEarlyAdopter(
                            Modifier
                                .fillMaxWidth(0.8f)
                                .requiredHeightIn(max = kThick()),
                            true
                        )
                        Spacer(modifier = Modifier.height(kThin()))
                    }

                }

            }

            FormFactor.Portrait -> {
                Column(
                    modifier = Modifier
                        .withArgonGradient()
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(modifier = Modifier.height(max(systemPadding.calculateTopPadding(), kThick())))

                    Show_Banner( summary.hasAnyLiveSubscription() )
                    Column(
                        modifier = Modifier
                            .padding(systemPaddingHorizontal),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Spacer(modifier = Modifier.height(kThick()))

                        when {
                            sub.presentingUI ->
                                Show_StatusText("Waiting for Google Play Store")
                            sub.pendingPurchaseOperations != 0 ->
                                Show_ProcessingGoogleSubscriptionChanges()
                            else -> {
                                // Inside the inner column the text and the subscribe panel share
                                // space in a 0.4 to 0.6 ratio.
                                Show_LeftText(
                                    Modifier
                                        .weight(0.4f)
                                        .fillMaxWidth(0.95f),
                                    summary,
                                    false
                                )
                                // The panel flag is passed as true in every posture. Only the
                                // modifier differs.
                                llShow_SubscribeOrSubscriptions(
                                    true,
                                    Modifier
                                        .weight(0.6f)
                                        .fillMaxWidth(0.8f)
                                )
                                if ( summary.showKeepEarlyAdopter() ) {
                                    Spacer(modifier = Modifier.height(kThin()))
                                    Show_KeepEarlyAdopter(
                                        Modifier
                                            .fillMaxWidth(0.8f)
                                            .requiredHeightIn(
                                                max = kThick() * 2f
                                            ),
                                        false
                                    )
                                    Spacer(modifier = Modifier.height(kThin()))
                                }
                            }
                        }
                    }
                }
            }
            FormFactor.Book, FormFactor.BookSquat -> {
                // Book and BookSquat share this layout. The flag also picks narrower or wider
                // widths and heights below.
                val bookSquat = screenConfiguration.devicePosture == FormFactor.BookSquat
                // Both columns are sized from screenConfiguration rather than the surrounding Box
                // and pinned to opposite edges. Where they overlap, the later one is drawn on top.
                Column(
                    modifier = Modifier
                        .withArgonGradient()
                        .requiredSize(
                            screenConfiguration.width,
                            screenConfiguration.height
                        )
                        .align(Alignment.TopStart),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(modifier = Modifier.height(max(systemPadding.calculateTopPadding(), kThick())))

                    Show_Banner( summary.hasAnyLiveSubscription() )

                    Box(
                        modifier = Modifier.fillMaxHeight(),
                        contentAlignment = Alignment.Center
                    ) {
                        when {
                            sub.presentingUI ->
                                Show_StatusText("Waiting for Google Play Store")

                            sub
                                .pendingPurchaseOperations != 0 ->
                                Show_ProcessingGoogleSubscriptionChanges()
                            else ->
                                Show_LeftText(
                                    Modifier.fillMaxWidth(0.95f),
                                    summary,
                                    bookSquat
                                )
                        }
                    }
                }
                Column(
                    modifier = Modifier
                        .withArgonGradientRight()
                        .requiredSize(
                            screenConfiguration.width,
                            screenConfiguration.height
                        )
                        .align(Alignment.CenterEnd)
                        .padding(systemPaddingVertical),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // While the Play UI is up or operations are pending, this pane stays empty,
                    // because the first pane already shows the status.
                    if (!sub.presentingUI && sub.pendingPurchaseOperations == 0) {
                        // same stuff in both places
                        val w1 = if (bookSquat) 0.9f else 0.8f
                        // The keep-early-adopter box may be kThick() tall in BookSquat and twice
                        // that in Book.
                        val w2 = if (bookSquat) kThick() * 1f else kThick() * 2f
                        llShow_SubscribeOrSubscriptions(
                            true,
                            Modifier
                                .fillMaxWidth(w1)
                                .weight(1f)
                        )
                        if ( summary.showKeepEarlyAdopter() ) {
                            Show_KeepEarlyAdopter(
                                Modifier
                                    .fillMaxWidth(w1)
                                    .requiredHeightIn(
                                        max = w2
                                    ),
                                bookSquat
                            )
                            Spacer(modifier = Modifier.height(kThin()))
                        }
                    }
                }
            }
            FormFactor.Laptop,FormFactor.LaptopSkinny -> {
                // True only for Laptop, not LaptopSkinny. It is handed to Show_LeftText and
                // Show_KeepEarlyAdopter and picks the widths below.
                val laptopKeyboard = screenConfiguration.devicePosture == FormFactor.Laptop
                Column(
                    modifier = Modifier
                        .withArgonGradient()
                        .requiredSize(
                            screenConfiguration.width,
                            screenConfiguration.height
                        )
                        .align(Alignment.TopCenter),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(modifier = Modifier.height(max(systemPadding.calculateTopPadding(), kThick())))

                    Show_Banner( summary.hasAnyLiveSubscription() )
                    Spacer(modifier = Modifier.height(kThick()))
                    when {
                        sub.presentingUI ->
                            Show_StatusText("Waiting for Google Play Store")

                        sub.pendingPurchaseOperations != 0 ->
                            Show_ProcessingGoogleSubscriptionChanges()
                        else -> {
                            Show_LeftText(
                                Modifier
                                    .fillMaxWidth(0.8f)
                                    .weight(1f),
                                summary,
                                laptopKeyboard
                            )
                            Spacer(modifier = Modifier.height(kThick()))
                        }
                    }
                }
                // This bottom-aligned pane is drawn after the top one, so it covers the top pane
                // wherever the two overlap.
                Column(
                    modifier = Modifier
                        .withArgonGradientBottom()
                        .requiredSize(
                            screenConfiguration.width,
                            screenConfiguration.height
                        )
                        .align(Alignment.BottomCenter)
                        .padding(systemPaddingHorizontal),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    if (!sub.presentingUI && sub.pendingPurchaseOperations == 0) {
                        // same stuff in both places
                        val w1 = if (laptopKeyboard) 0.9f else 0.8f
                        // As in the Book branch, the height cap is kThick() for Laptop and twice
                        // kThick() for LaptopSkinny.
                        val w2 = if (laptopKeyboard) kThick() * 1f else kThick () * 2f
                        llShow_SubscribeOrSubscriptions(
                            true,
                            Modifier
                                .fillMaxWidth(w1)
                                .weight(1f)
                        )
                        if ( summary.showKeepEarlyAdopter() ) {
                            Show_KeepEarlyAdopter(
                                Modifier
                                    .fillMaxWidth(w1)
                                    .requiredHeightIn(max = w2),
                                laptopKeyboard
                            )
                            Spacer(modifier = Modifier.height(kThin()))

                        }
                    }
                }
            }

            else -> Unit

        }

    }
}

/**
 * Formats with the default locale and time zone, with the zone name appended. When millis differs
 * from now, the whole seconds elapsed are appended. For example, now - millis = 5500 gives " (5)",
 * and a time 3000 ms in the future gives " (-3)" because integer division truncates toward zero.
 */
private fun millisAsDate(
    millis : Long,
    now : Long) : String {
    // A new formatter is created on each call, so no SimpleDateFormat instance is shared between
    // calls.
    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss z")
    return if ( millis == now )
        formatter.format(Date(millis))
    else
        formatter.format(Date(millis)) + " (${(now - millis) / 1000L})"
}

private fun millisAsUserVisibleDate(
    millis : Long,
    now : Long
) : String {
    // Long date with short time, in the default locale and time zone.
    return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(Date(millis))
}

/**
 * Maps true to 1 and false to 0.
 */
fun Boolean.toInt() : Int {
    return if ( this) 1 else 0
}
