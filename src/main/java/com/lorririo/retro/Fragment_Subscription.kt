/*
 * Builds the subscription screen. A Fragment hosts a Compose view, picks store callbacks according
 * to whether Google Play services or the Amazon store is available, and feeds the Google billing
 * state and the user's subscription map into Show_SubscriptionStuff. That composable turns the raw
 * map into a SubscriptionsSummary on a ten-second clock. It then lays out a banner, explanatory
 * text and a scrollable panel in a different arrangement for each device posture. The panel shows
 * one card per live subscription (complementary, Google monthly or yearly, Amazon) with manage,
 * switch or cancel buttons, or else the store's purchase panels. Private preview functions drive
 * the same composable with hand-built maps and SkuDetails.
 */
@file:JvmName("Fragment_SubscriptionKt")

package com.lorririo.retro

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import androidx.compose.ui.unit.times
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.amazon.device.iap.PurchasingService
import com.android.billingclient.api.SkuDetails
import com.lorririo.common.AutoSizeText
import com.lorririo.common.CommonUtils
import com.lorririo.common.DisplayDuration
import com.lorririo.common.FormFactor
import com.lorririo.common.LocalScreenConfiguration
import com.lorririo.common.TextSegment
import com.lorririo.common.verticalFadingEdge
import com.lorririo.retro.amazon_iap.AmazonUserState
import com.lorririo.retro.amazon_iap.SubscriptionManager
import com.lorririo.retro.argonui.ArgonWrapper
import com.lorririo.retro.argonui.Button_RoundCorners
import com.lorririo.retro.argonui.LocalLayoutInfo
import com.lorririo.retro.argonui.kBannerHeight
import com.lorririo.retro.argonui.kTextStyle
import com.lorririo.retro.argonui.kThick
import com.lorririo.retro.argonui.kThin
import com.lorririo.retro.argonui.kUnits
import com.lorririo.retro.argonui.withArgonGradient
import com.lorririo.retro.argonui.withArgonGradientBottom
import com.lorririo.retro.argonui.withArgonGradientRight
import com.lorririo.retro.theming.argonBlue
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.delay

// TODO: rename this to Fragment_Subscription_{Platform}
class Fragment_Subscription: Fragment() {

    // TODO: how about instantiating conditionally to begin with, and not check for null on use?
    var subscriptionManager: SubscriptionManager? = null

    /**
     * Assigned at the start of onCreateView, before any callback or collector that reads it is
     * created, so it is always initialized when those run.
     */
    lateinit var fViewModel: ViewModel_GoogleSub

    /**
     * Decides the store callbacks once per view creation; the composition captures them. A null
     * callback is how the composables below learn that an action is unavailable, so they hide the
     * matching button or panel.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Scoped to the activity rather than the fragment, so the same view model instance and its
        // billing state are returned when the fragment's view is recreated.
        fViewModel = ViewModelProvider(requireActivity())[ViewModel_GoogleSub::class.java]
        return ComposeView(requireContext()).apply {
            // Google purchase callback; when it is null, Show_SubscribeOrSubscriptions shows no
            // Google subscribe panels and no "Switch to" buttons.
            val onClick: ((SkuDetails, String?) -> Unit)? = if (CommonUtils.sIsGooglePlayServicesAvailable()) {
                { skuDetails, purchaseToken ->
                    fViewModel.launchBillingFlow(requireActivity(), skuDetails, purchaseToken)
                }
            } else null
            // Amazon is only used when Google Play services are not available
            val onAmazonClick: ((String) -> Unit)? = if (!CommonUtils.sIsGooglePlayServicesAvailable() && CommonUtils.sIsAmazonAvailable()) {
                // The Amazon manager is set only on this branch, and only as a side effect of
                // building the callback. Show_SubscribeOrSubscriptions dereferences it with !!
                // under the same "no Play services, Amazon available" condition, so both
                // conditions must stay in step.
                subscriptionManager = SubscriptionManager.getInstance(false);
                { sku ->
                    Log.d("Fragment_Subscription", "Starting subscription UI for $sku")
                    // The purchase outcome is not returned here; Amazon IAP delivers it
                    // asynchronously through its purchasing listener.
                    PurchasingService.purchase(sku)
                }
            } else null
            // With Google, the card supplies the URL to open. The Amazon variant ignores its
            // argument and always opens the fixed Amazon subscriptions page. When neither store is
            // available the callback is null and the cards show no main button.
            val onManageSub: ((String) -> Unit)? = if (CommonUtils.sIsGooglePlayServicesAvailable()) {
                { url ->
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                }
            } else if (CommonUtils.sIsAmazonAvailable()) {
                {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://amazon.com/gp/mas/your-account/myapps/yoursubscriptions/ref=mas_ya_subs")
                    )
                    startActivity(intent)
                }
            } else null
            // Cancelling is wired only for Google, so with Amazon or no store the
            // duplicate-subscription cards get no Cancel button.
            val onCancelSub: ((String, String) -> Unit)? = if (CommonUtils.sIsGooglePlayServicesAvailable()) {
                { sku, purchaseToken ->
                    fViewModel.cancelSub(requireActivity(), sku, purchaseToken)
                }
            } else null
            setContent {
                ArgonWrapper {
                    // Starts from a default Info_GoogleSub, which is shown until the view model's
                    // flow emits its first value.
                    val subState = remember { mutableStateOf(Info_GoogleSub()) }
                    val amiState = remember { mutableStateOf(AmazonUserState()) }
                    // Runs on every recomposition of this block and hands the remembered Amazon
                    // user state to the manager; when no manager exists, the ?. call skips it.
                    subscriptionManager?.userState = amiState.value
                    // Keyed on Unit, so collection starts once, when this content enters
                    // composition, and is cancelled when it leaves. Each emission replaces
                    // subState and triggers a recomposition.
                    LaunchedEffect(Unit) {
                        fViewModel.stateFlow.collect {
                            subState.value = it
                        }
                    }
                    // The LiveData value is null until its first emission, so an empty map is
                    // passed below in that case.
                    val subs = GameList.sGet().userSubs_LD.observeAsState()
                    Show_SubscriptionStuff(
                        userSubs = subs.value ?: mapOf(),
                        sub = subState.value,
                        onLaunchBillingFlow = onClick,
                        subscriptionManager = subscriptionManager,
                        onStartAmazonPurchaseFlow = onAmazonClick,
                        onManageSub = onManageSub,
                        onCancelSub = onCancelSub,
                    )
                }
            }
        }
    }
}

private const val theWidthInt = 610
private const val theHeightInt = 957

private const val TAG = "Fragment_Subscription"

private const val PLAY_STORE_SUBSCRIPTION_URL = "https://play.google.com/store/account/subscriptions"
/**
 * Filled by String.format in ShowOneSubscription_Google: the first %s takes the subscription id
 * and the second takes the package name.
 */
private const val PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL = "https://play.google.com/store/account/subscriptions?sku=%s&package=%s" // %s are sku & app package

/**
 * Narrow variant with an embedded line break, shown with maxLines 2; the wide variant below is a
 * single line.
 */
internal const val kKeepYourEarlyAdopter = "Keep your early adopter pricing for as\n long as you keep your subscription!"

internal const val kKeepYourEarlyAdopterWide = "Keep your early adopter pricing for as long as you keep your subscription!"


/////////////////////////////////////
// --------- Preview ----------
/////////////////////////////////////

@Composable
private fun Helper_Preview_ShowSubscriptionStuff(displayDuration: DisplayDuration) {

    // Preview entry shaped like a Google purchase record: a type number, a purchase token and a
    // nested sub map. Its expiry is 1000*60*60 = 3,600,000 ms, or one hour after now.
    val theExpiryMapMonthly = mapOf(
        "nType" to 2L,
        "purchaseToken" to "aMonthlyToken",
        "sub" to mapOf("expiryTimeMillis" to System.currentTimeMillis() + 1000*60*60)
    )

    // Same shape as the monthly entry, but the expiry is ten hours ahead (36,000,000 ms). The
    // product fits in Int before it is added to the Long time.
    val theExpiryMapYearly = mapOf(
        "nType" to 2L,
        "purchaseToken" to "aYearlyToken",
        "sub" to mapOf("expiryTimeMillis" to System.currentTimeMillis() + 1000*60*60*10)
    )

    // The preview user map gives both Google records, a complementary entry and both Amazon ids,
    // so every card kind can appear together.
    val theExpiryMap = mapOf(
        "retro.earlyadopter.monthly" to theExpiryMapMonthly,
        "comp" to mapOf("expiryTimeMillis" to System.currentTimeMillis() + 1000*60*60),
        "com.lorririo.retro.subscription.earlyadopter.monthly" to mapOf("expiryTimeMillis" to System.currentTimeMillis() + 1000*60*60),
        "com.lorririo.retro.subscription.earlyadopter.yearly" to mapOf("expiryTimeMillis" to System.currentTimeMillis() + 1000*60*60),
        "retro.earlyadopter.yearly" to theExpiryMapYearly,
    )

    // SkuDetails parses the JSON string in its constructor; only type, price and productId are
    // supplied for the preview.
    val theMonthly = SkuDetails("{\"type\":\"monthly\",\"price\":\"$4.99\",\"productId\":\"retro.earlyadopter.monthly\"}")
    val theYearly = SkuDetails("{\"type\":\"yearly\",\"price\":\"$49.99\",\"productId\":\"retro.earlyadopter.yearly\"}")

    ArgonWrapper(displayDuration) {

        // The purchase click only logs. The Amazon manager and the Amazon purchase callback are
        // null, and manage and cancel route to the logging helpers below.
        Show_SubscriptionStuff(
            theExpiryMap,
            Info_GoogleSub(listSkuDetails = listOf(theMonthly, theYearly)),
            { it, _ -> Log.v(TAG, "clicked: ${it}") },
            null,
            null,
            ::Helper_Preview_ShowSubscriptionStuff_onManageSub,
            ::Helper_Preview_ShowSubscriptionStuff_onCancelSub
        )
    }
}


/**
 * Passed as a function reference for onManageSub, so it must keep the (String) -> Unit shape.
 */
private fun Helper_Preview_ShowSubscriptionStuff_onManageSub(url: String) { Log.v(TAG, "url: `$url`") }

/**
 * Passed as a function reference for onCancelSub; the parameter order matches the (sku, token)
 * order used by the cancel buttons.
 */
private fun Helper_Preview_ShowSubscriptionStuff_onCancelSub(sku: String, purchaseToken: String) {
    Log.v(TAG, "sku: `$sku`, purchaseToken: `$purchaseToken`")
}

/**
 * Baseline preview at normal font scale with DisplayDuration.None.
 */
@Preview(showBackground = false, widthDp = theWidthInt, heightDp = theHeightInt, locale = "en" )
@Composable
private fun Preview_ShowSubscriptionStuff() { Helper_Preview_ShowSubscriptionStuff(DisplayDuration.None) }

/**
 * Doubles the font scale and shows system UI, to check text fitting together with system bar
 * padding.
 */
@Preview(showBackground = false, widthDp = theWidthInt, heightDp = theHeightInt, locale = "en",
    fontScale = 2.0f, showSystemUi = true )
@Composable
private fun Preview_ShowSubscriptionStuff_Long() { Helper_Preview_ShowSubscriptionStuff(DisplayDuration.Long) }

/**
 * Same doubled font scale without system UI, run with DisplayDuration.Short.
 */
@Preview(showBackground = false, widthDp = theWidthInt, heightDp = theHeightInt, locale = "en",
    fontScale = 2.0f )
@Composable
private fun Preview_ShowSubscriptionStuff_Short() { Helper_Preview_ShowSubscriptionStuff(DisplayDuration.Short) }

/**
 * Lays out one card's content inside the caller's Box. The text goes on the left and up to two
 * buttons go in a column on the right. Being a BoxScope extension lets it align both parts within
 * the card Box it is called from.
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
    // Any button present shrinks the text to 55% of the width, leaving room for the 40% button
    // column.
    val clickable = mainClick != null || changeClick != null
    // The text box takes focus only when there are no buttons, so D-pad focus still lands
    // somewhere on a card that has no actions.
    Box(modifier.focusable(!clickable).fillMaxWidth(if (clickable) 0.55f else 1.0f).align(Alignment.CenterStart), contentAlignment = Alignment.TopStart) {
        // Three segments: a one-line bold title, a newline segment that acts as vertical spacing,
        // then the normal-weight message.
        AutoSizeText(
            entries = listOf(
                TextSegment(maxLines = 1, style = big_textstyle, text = subscriptionTitle),
                TextSegment(0.25f, 1, text = "\n"),
                TextSegment(0.90f, style = small_textstyle, text = message),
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
        // A lone main button is centred at 65% of the column height. When a change button exists,
        // main moves to the top and both buttons take 45%, which leaves a 10% gap between them.
        if (mainClick != null) {
            Button_RoundCorners(
                Modifier.align(if (changeClick == null) Alignment.CenterEnd else Alignment.TopEnd)                    .fillMaxHeight(if (changeClick == null) 0.65f else 0.45f)
                    .fillMaxWidth(),
                label = mainLabel?:"",
                maxLines = 2,
                onClick = mainClick,
                borderThickness = borderThickness,
                roundedRadius = roundedRadius,
                isProblem = mainIsProblem,
            )
        }
        // Mirror of the main button: alone it is centred at 65% height, otherwise it sits at the
        // bottom at 45%.
        if (changeClick != null) {
            Button_RoundCorners(
                Modifier.align(if (mainClick == null) Alignment.CenterEnd else Alignment.BottomEnd)
                    .fillMaxHeight(if (mainClick == null) 0.65f else 0.45f)
                    .fillMaxWidth(),
                label = changeLabel?:"",
                maxLines = 2,
                onClick = changeClick,
                borderThickness = borderThickness,
                roundedRadius = roundedRadius,
                isProblem = changeIsProblem,
            )
        }
    }
}

/**
 * Card for an Amazon subscription. Subscribed and ProbablySubscribed show "Will automatically
 * renew" with a Manage button. CancellingNotRestorable shows the end date with a View button.
 * Every other state prints a fallback text.
 */
@Composable
private fun ShowOneSubscription_Amazon(now: Long, subscriptionId: String, subscription: SubscriptionStateWithTime, onManageSub: ((String) -> Unit)?) {
    Log.d("Fragment_Subscription", "Displaying Amazon subscription info for $subscriptionId")

    // Binds the subscription id into a no-argument click; the remember is keyed on both the
    // callback and the id, so a new lambda is built only when either changes.
    val mainClick: (() -> Unit)? = if (onManageSub != null) remember(onManageSub, subscriptionId) { { onManageSub(subscriptionId) } } else null
    val layoutInfo = LocalLayoutInfo.current
    val borderThickness = layoutInfo.buttonBorderThickness()
    val roundedRadius = layoutInfo.roundedRadius()
    // The card is three times as wide as it is tall, with padding scaled from the button border
    // thickness: a 2 dp border gives 12 dp horizontal and 8 dp vertical padding.
    Box(
        Modifier
            .aspectRatio(3f)
            .background(argonBlue, shape = RoundedCornerShape(roundedRadius))
            .padding(horizontal = 6 * borderThickness, vertical = 4 * borderThickness),
        contentAlignment = Alignment.TopStart
    ) {
        // Maps the Amazon product ids to card titles; any other id falls back to "Unknown
        // subscription type".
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
            SubscriptionState.Subscribed, SubscriptionState.ProbablySubscribed -> {
                ShowOneSubscription(
                    subscriptionTitle = description,
                    message = "Will automatically renew.",
                    mainClick = mainClick,
                    mainLabel = "Manage"
                )
            }

            SubscriptionState.CancellingNotRestorable -> {
                // This state relies on an expiry time being present; a null expiry throws a
                // NullPointerException here.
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

/**
 * Complementary card: a null expiry means it does not end, otherwise the expiry date is shown. The
 * card has no buttons.
 */
@Composable
private fun ShowOneSubscription_Comp(now : Long, time : SubscriptionStateWithTime, hasAnyNonComp : Boolean) {

    val haveExpiry = time.expiryTimeMillis

    if (haveExpiry == null) {
        ShowOneSubscription_Simple("Complementary subscription", "Doesn't expire")
    } else {
        ShowOneSubscription_Simple("Complementary",  "Will expire ${millisAsUserVisibleDate(haveExpiry, now)}")
    }
}
/**
 * Card for a Google subscription. It builds the manage deep link, picks the title from the product
 * id, and maps the subscription state to a message, a main button label and a problem flag. Once a
 * subscription can no longer be restored, it drops the caller's switch or cancel button.
 */
@Composable
private fun ShowOneSubscription_Google(now : Long, subscriptionId : String?, time : SubscriptionStateWithTime, onManageSub: ((String) -> Unit)?, changeClick : (() -> Unit)?, changeLabel : String?, changeIsProblem : Boolean = false) {

    // Sent as the package parameter of the Play Store deep link.
    val pkg_name = "com.lorririo.retro"

    // Null when there is no manage callback, so the card has no main button. For the id
    // "retro.earlyadopter.monthly", the deep-link template gets sku=retro.earlyadopter.monthly and
    // package=com.lorririo.retro; a null id opens the general subscriptions page.
    val mainClick : (() -> Unit)? = onManageSub?.let { it -> {
        if (subscriptionId != null) {
            it(String.format(PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL, subscriptionId, pkg_name))
        } else {
            it(PLAY_STORE_SUBSCRIPTION_URL)
        }
    } }

    val layoutInfo = LocalLayoutInfo.current

    val buttonBorderThickness = layoutInfo.buttonBorderThickness()
    val roundedRadius = layoutInfo.roundedRadius()

    Box(
        Modifier
            .aspectRatio(3f)
            .background(argonBlue, RoundedCornerShape(roundedRadius))
            .padding(vertical = 4 * buttonBorderThickness, horizontal = 6 * buttonBorderThickness),
        contentAlignment = Alignment.TopStart
    ) {

        // The run block gives the fallback branch a label to return from, which skips the final
        // ShowOneSubscription call but still closes the card Box.
        run {
            var title : String
            var text:  String
            var buttonLabel : String
            var buttonIsProblem = false
            // Local copies let the CancellingNotRestorable branch remove the change button without
            // reassigning the parameters.
            var mf_changeClick = changeClick
            var mf_changeLabel : String? = changeLabel
            var mf_changeIsProblem = changeIsProblem

            // Amazon ids are also recognised here, although the Amazon cards are drawn by
            // ShowOneSubscription_Amazon.
            title = when (subscriptionId) {
                "retro.earlyadopter.yearly" -> "Google Play Yearly"
                "retro.earlyadopter.monthly" -> "Google Play Monthly"
                "com.lorririo.retro.subscription.earlyadopter.yearly" -> "Amazon Yearly"
                "com.lorririo.retro.subscription.earlyadopter.monthly" -> "Amazon Monthly"
                else -> { "Unknown subscription type" }
            }

            // Each branch needs specific time fields. Renewal, grace period, pausing and
            // cancelling all read expiryTimeMillis. Pausing and paused read autoResumeTimeMillis.
            // Any of those being null throws through !!.
            when(time.subscriptionState) {
                SubscriptionState.Subscribed,
                SubscriptionState.ProbablySubscribed -> {
                    text = "Will automatically renew ${millisAsUserVisibleDate(time.expiryTimeMillis!!, now)}"
                    buttonLabel = "Manage"
                }
                // Grace period and on-hold both flag the main button as a problem, so the billing
                // issue is highlighted.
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
                    text = "The subscription will pause ${millisAsUserVisibleDate(time.expiryTimeMillis!!, now)}\nIt will automatically resume ${millisAsUserVisibleDate(time.autoResumeTimeMillis!!, now)}"
                    buttonLabel = "Resume"
                }
                SubscriptionState.Paused -> {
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
                    // States not listed above get only a plain text line and no card content.
                    Text_Body("Shouldn't happen")
                    return@run
                }
            }

            // The arguments are positional and must follow ShowOneSubscription's parameter order:
            // modifier, then main click, label and problem flag, then change click, label and
            // problem flag, then title and message.
            ShowOneSubscription(Modifier, mainClick, buttonLabel, buttonIsProblem, mf_changeClick, mf_changeLabel, mf_changeIsProblem, title, text)
        }
    }
}

// A single subscription card with only a title and a message, no price
@Composable
private fun ShowOneSubscription_Simple(subscriptionTitle:String, message:String) {

    // Reads the same layout metrics as the Google and Amazon cards, so a simple card matches their
    // size and padding.
    val layoutInfo = LocalLayoutInfo.current
    val buttonBorderThickness = layoutInfo.buttonBorderThickness()
    val roundedRadius = layoutInfo.roundedRadius()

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
        // Without callbacks, ShowOneSubscription gives the text the full width and makes the text
        // box focusable.
        ShowOneSubscription(subscriptionTitle = subscriptionTitle, message = message)

    }
}

/**
 * With a live subscription the left column lists what the subscription includes; otherwise it
 * shows the sales pitch.
 */
@Composable
private fun Show_LeftText(modifier: Modifier,
                          summary:SubscriptionsSummary,
                          isWide:Boolean) {
    if (summary.hasAnyLiveSubscription()) {
        Show_LeftText_A(modifier,summary)
    } else {
        Show_LeftText_B(modifier)
    }
}

/**
 * Collects text segments in order. First comes a header: the complementary one, or the early
 * adopter title plus a break before the general header. Then the benefits list follows, and last a
 * warning when more than one uncancelled subscription exists.
 */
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

    // The same segment instance is added several times wherever a half-width blank line is needed.
    val lineBreak = TextSegment(
        widthFraction = 0.5f,
        maxLines = 1,
        text = "\n"
    )


    // A complementary subscription takes precedence, so the early adopter title is skipped even if
    // showKeepEarlyAdopter would be true.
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
    segments.add(TextSegment(
        widthFraction = 0.9f,
        maxLines = 3,
        autofix = true,
        text = text2,
        style = style1
    ))

    // Two breaks set the warning apart from the benefits list; it is shown as a bold two-line
    // segment.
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
        entries = segments,
    )
}

/**
 * Both layouts centre the text. The wide one fits the one-line text into a single line, and the
 * narrow one uses the text with a built-in break across two lines.
 */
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
        text = kKeepYourEarlyAdopterWide
    } else {

        style = TextStyle(
            textAlign = TextAlign.Center,
        )
        maxLines = 2
        text = kKeepYourEarlyAdopter
    }

    AutoSizeText(
        modifier = modifier,
        maxLines=maxLines,
        style=style,
        text=text,
    )
}

/**
 * Stacks two insets. A white band of banner height is padded top and bottom by bannerBorder, a
 * blue band fills that space, and the image is padded by bannerBorder again. With kUnits() of 1
 * dp, bannerBorder is 6 dp, so the image is 24 dp shorter than the banner.
 */
@Composable
private fun Show_Banner(hasSubscription:Boolean){

    val bannerModifier = Modifier.height(kBannerHeight())
    val bannerBorder = kUnits() * 6
    val modifier1 = bannerModifier
        .background(Color.White)
        .padding(top = bannerBorder, bottom = bannerBorder)

    val modifier2 = modifier1.background(argonBlue)
    val modifier3 = modifier2.padding(
        top = bannerBorder * 1,
        bottom = bannerBorder * 1
    )

    Box(
        modifier = modifier3,
        contentAlignment = Alignment.TopStart
    ) {
        // Subscribers see the premium image; everyone else sees the premium_go image.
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

/**
 * Pitch for users without a live subscription: an upgrade headline, the benefits list and the
 * early adopter pricing note, separated by blank half-width lines.
 */
@Composable
private fun Show_LeftText_B(modifier: Modifier) {

    val baseTextStyle = kTextStyle()
    val argonBold = baseTextStyle.copy(fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
    val argonNormal = baseTextStyle.copy(fontWeight = FontWeight.Normal)
    val emptyLineSegment = TextSegment(0.5f, 1, text = "\n")

    val text1Segments = listOf (
        TextSegment(1.0f, 2, autoSize = true, style = argonBold, text = "Upgrade to Argon Premium today\nand lock in early adopter pricing!"),
        emptyLineSegment,
        TextSegment(0.95f,1, autoSize = true, style = argonBold, text = "Your subscription includes:"),
        TextSegment(0.9f,3, autoSize = true, style = argonNormal, text = "• Cloud Saves\n• Premium Titles\n• Bring Your Own Games"),
        emptyLineSegment,
        TextSegment(0.8f,2, autoSize = true, style = argonNormal, text = kKeepYourEarlyAdopter)
    )

    AutoSizeText(modifier, text1Segments)
}

/**
 * Amazon purchase panel. The lines are on the left 55% and a Subscribe button sits on the right
 * 40%, centred at 65% height.
 */
@Composable
private fun Show_OneAmazonSubscribePanel(modifier: Modifier = Modifier, line1: String? = null, line2a: String? = null, line2b: String? = null, line3: String? = null, onClick: (() -> Unit)? = null, focusRequester: FocusRequester? = null) {

    val baseTextStyle = kTextStyle()
    val argonBold = baseTextStyle.copy(fontWeight = FontWeight.Bold )
    val argonNormal = baseTextStyle.copy(fontWeight = FontWeight.Normal)
    val buttonBorderThickness = LocalLayoutInfo.current.buttonBorderThickness()
    val roundedRadius = LocalLayoutInfo.current.roundedRadius()

    val backgroundModifier = modifier
        .background(argonBlue, RoundedCornerShape(roundedRadius))
        .padding(horizontal = 6*buttonBorderThickness, vertical = 4*buttonBorderThickness)

    Box(modifier = backgroundModifier, contentAlignment = Alignment.TopStart) {
        Box(modifier = Modifier.fillMaxWidth(0.55f).align(Alignment.CenterStart), contentAlignment = Alignment.TopStart) {

            val segments = mutableListOf<TextSegment>()

            if (line1 != null) {
                segments.add(TextSegment(1.0f, 1, style = argonNormal, text = line1))
            }
            if (line2a != null || line2b != null) {
                // Joins the two parts and treats a missing part as empty; for example, line2a
                // "$4.99" with no line2b gives "$4.99". The second line is only added when at
                // least one part is present.
                val line2Text = "${line2a ?: ""}${line2b ?: ""}"
                segments.add(TextSegment(2.0f, 1, style = argonBold, text = line2Text))
            }
            if (line3 != null) {
                segments.add(TextSegment(1.0f, 1, style = argonBold, text = line3))
            }
            AutoSizeText(entries = segments)
        }

        Button_RoundCorners(
            modifier = Modifier.fillMaxWidth(0.4f).fillMaxHeight(0.65f).align(Alignment.CenterEnd),
            "Subscribe",
            onClick = onClick,
            borderThickness = buttonBorderThickness,
            roundedRadius = roundedRadius
        )
    }
}

/**
 * Picks the marketplace label from kIsSteamBuild and sizes its font to the help-text width. It
 * then returns the Int produced by TwoArgonPanels, with a Subscribe label underneath.
 */
@Composable
fun Show_SubscribeButtonForMarketplace(platformLineNumber: Int, subscribeFocusRequester: FocusRequester, IsHelpOverlay: Boolean, currentMessage: String, messageY: Float, modifier: Modifier = Modifier): Int {

    val baseTextStyle = kTextStyle()

    val shortMarketLine = if (kIsSteamBuild) {
        "Buy On Steam"
    } else {
        "Get on Amazon"
    }

    // Requires ArgonScreenLayoutInfo to be set before composition, since a null value throws here.
    // The size computed for the label, plus 2, is used as sp.
    val builtin_fontSize = TextUnit(CalculateTextSize(shortMarketLine, highDisplayPixels, ArgonScreenLayoutInfo!!.helpTextWidthForMaxFontSize)+2f, TextUnitType.Sp)

    // The panels are hidden while the help overlay is up, and one focus requester serves both as
    // the hint anchor and as the initial focus.
    return TwoArgonPanels (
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
}

/**
 * Google purchase panel with the same layout as the Amazon one: lines on the left 55%, a Subscribe
 * button on the right 40%.
 */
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
    // Line one uses normal weight; the joined price line and line three use bold.
    val labelTextStyle = kTextStyle().copy(fontWeight = FontWeight.Normal)
    val bigTextStyle = kTextStyle().copy(fontWeight = FontWeight.Bold)
    val borderThickness = LocalLayoutInfo.current.buttonBorderThickness()
    val cnrRadius = LocalLayoutInfo.current.roundedRadius()

    Box(modifier.background(
        color=argonBlue,
        shape = RoundedCornerShape(cnrRadius))
        .padding(horizontal = 6*borderThickness, vertical=4*borderThickness))
    {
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
            AutoSizeText(entries = lines)
        }
        Button_RoundCorners(
            modifier = Modifier.fillMaxWidth(0.40f).fillMaxHeight(0.65f).align(Alignment.CenterEnd),
            label = "Subscribe",
            onClick=onClick,
            borderThickness = borderThickness,
            roundedRadius = cnrRadius)
    }
}
/**
 * Status line, a kThick gap, then a spinner that is 2×kThick square.
 */
@Composable
private fun Show_ProcessingGoogleSubscriptionChanges() {
    Show_StatusText("Google is processing subscription changes")
    Spacer(Modifier.height(kThick()))
    CircularProgressIndicator(Modifier.requiredSize(kThick()*2.0f, kThick()*2.0f))
}
@Composable
private fun Show_StatusText(text: String) {
    // Width is 80% of the parent and height is capped at three kThin units, so long messages
    // shrink to fit one line.
    AutoSizeText(
        modifier= Modifier.fillMaxWidth(0.8f).requiredHeightIn(max = kThin() * 3.0f),
        maxLines = 1,
        text = text)
}

/**
 * Root of the screen. It keeps a clock, summarizes the subscription map, then chooses a layout
 * from the device posture. While the store UI is open or purchase operations are pending, a status
 * replaces the content.
 */
@Composable
fun Show_SubscriptionStuff(
    userSubs : Map<String,Any>,
    sub : Info_GoogleSub = Info_GoogleSub(),
    onLaunchBillingFlow: ((SkuDetails, obfuscatedAccountId : String?) -> Unit)? = null,
    subscriptionManager: SubscriptionManager? = null,
    onStartAmazonPurchaseFlow: ((obfuscatedAccountId : String) -> Unit)? = null,
    onManageSub: ((offerToken: String) -> Unit)? = null,
    onCancelSub: ((offerToken: String, obfuscatedAccountId : String) -> Unit)? = null,
) {

    // Starts at the current time and is replaced every ten seconds by the effect below; each
    // change recomposes the screen.
    var now by remember { mutableStateOf(System.currentTimeMillis())}

    // refresh the clock every ten seconds so the remaining times stay current
    LaunchedEffect(0) {
        // The loop never ends on its own; it stops when the effect's coroutine is cancelled as
        // this composable leaves composition.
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
        // Rebuilt from the raw map on each recomposition, including every clock tick, so the
        // expiry-based states follow the current time.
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

        // In previews, fixed paddings of 63 dp top and 53 dp right replace the real system bar
        // insets.
        val systemPadding = if ( LocalInspectionMode.current )
            PaddingValues.Absolute(left = 0.dp, top = 63.dp, right = 53.dp, bottom = 0.dp)
            else
            WindowInsets.systemBars.asPaddingValues()

        val layoutDirection = LocalLayoutDirection.current
        // Leaves out the top inset, because each layout already puts a spacer of at least that
        // height above the banner.
        val systemPaddingHorizontal = PaddingValues(
            start = systemPadding.calculateLeftPadding(layoutDirection),
            end = systemPadding.calculateRightPadding(layoutDirection), bottom = systemPadding.calculateBottomPadding())
        // Leaves out the start side, so the side-aligned panel column is padded only on its top,
        // right and bottom edges.
        val systemPaddingVertical = PaddingValues(
            top = systemPadding.calculateTopPadding(),
            end = systemPadding.calculateRightPadding(layoutDirection), bottom = systemPadding.calculateBottomPadding())

        val screenConfiguration = LocalScreenConfiguration.current
        // Postures not handled below draw nothing inside the Box.
        when (screenConfiguration.devicePosture) {
            FormFactor.Landscape -> {
                Column(
                    modifier = Modifier
                        .withArgonGradient()
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Uses the larger of the top inset and kThick: with a 24 dp status bar and a
                    // 16 dp kThick, the gap is 24 dp.
                    Spacer(modifier = Modifier.height(max(systemPadding.calculateTopPadding(), kThick())))

                    Show_Banner( summary.hasAnyLiveSubscription() )
                    Box(
                        modifier = Modifier
                            .padding(systemPaddingHorizontal)
                            .weight(1f),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The order sets priority: an open store UI wins over pending operations,
                        // and the content appears only when neither applies.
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
                                // Landscape splits the row evenly, with text on the left half and
                                // the subscribe or subscriptions panel on the right half.
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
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

                    // In landscape the early adopter note sits below the weighted box, in its
                    // one-line wide form, capped at kThick high.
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
                                // The weights split the remaining column height, 40% for the text
                                // and 60% for the panel.
                                Show_LeftText(
                                    Modifier
                                        .weight(0.4f)
                                        .fillMaxWidth(0.95f),
                                    summary,
                                    false
                                )
                                llShow_SubscribeOrSubscriptions(
                                    true,
                                    Modifier
                                        .weight(0.6f)
                                        .fillMaxWidth(0.8f)
                                )
                                // In portrait the note uses the two-line form and may be up to
                                // twice kThick high.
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
            // Two columns sized from screenConfiguration are aligned to the top start and the
            // centre end of the full Box. The first holds the banner and text, the second holds
            // the panel.
            FormFactor.Book, FormFactor.BookSquat -> {
                // The squat book posture passes true as isWide, so the early adopter note uses its
                // single-line form.
                val bookSquat = screenConfiguration.devicePosture == FormFactor.BookSquat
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
                    // The second column stays empty while a status message is shown in the first.
                    if (!sub.presentingUI && sub.pendingPurchaseOperations == 0) {
                        // same stuff in both places
                        val w1 = if (bookSquat) 0.9f else 0.8f
                        // The squat posture gets a wider panel (90% of the width) and a note
                        // capped at kThick; the regular book posture gets 80% and 2×kThick.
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
                // Only the Laptop posture passes true as isWide and gets the wider panel with the
                // one-line note; LaptopSkinny gets the narrower sizes.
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
                // The bottom column holds the panel and is padded by the side and bottom insets.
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
 * Debug formatting with the timezone, followed by the number of seconds from millis to now unless
 * the two are equal. For example, millis 5,000 ms before now gives " (5)", and a future millis
 * gives a negative number.
 */
private fun millisAsDate(
    millis : Long,
    now : Long) : String {
    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss z")
    return if ( millis == now )
        formatter.format(Date(millis))
    else
        formatter.format(Date(millis)) + " (${(now - millis) / 1000L})"
}

/**
 * Uses the default locale's long date style with a short time style.
 */
private fun millisAsUserVisibleDate(
    millis : Long,
    now : Long
) : String {
    return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(Date(millis))
}

/**
 * Maps true to 1 and false to 0.
 */
fun Boolean.toInt() : Int {
    return if ( this) 1 else 0
}

/**
 * While false, the debug "Now:" caption is never composed.
 */
private val kShowDebugStuff: Boolean = false

// A composable that shows UI for subscribing or managing subscriptions. The logic of the UI is
// that the store's subscribe options are shown if !hasAnyLiveSubscription()
@Composable
private fun Show_SubscribeOrSubscriptions(
    modifier: Modifier = Modifier,
    info_GoogleSub: Info_GoogleSub,
    onLaunchBillingFlow: ((selectedSkuDetails: SkuDetails, purchaseToken: String?) -> Unit)?,
    subscriptionManager: SubscriptionManager?,           // MUST be non-null if Amazon is the available store
    onStartAmazonPurchaseFlow: ((AmazonSubSku: String) -> Unit)?,
    onManageSub: ((SubSku: String) -> Unit)?,
    onCancelSub: ((SubSku: String, purchaseToken: String) -> Unit)?,
    subscriptionsSummary: SubscriptionsSummary,          // (if hasAny... then that subscription type is NOT null here)
    includeTopSpacer: Boolean = false,
) {
    // A separate clock from the screen's: it ticks every second and only feeds the dates on these
    // cards and the debug caption.
    var now by remember {
        mutableStateOf(System.currentTimeMillis())
    }

    // Refresh the current time once a second
    LaunchedEffect(0) {
        while (true) {
            now = System.currentTimeMillis()
            delay(1000)
        }
    }

    // Remembered, so the scroll position survives recompositions, including the one-second clock
    // ticks.
    val scrollState = rememberScrollState()

    // Fade the edges over three times the standard spacing, then make the content scrollable
    val scrollModifier = modifier.verticalFadingEdge(scrollState, kThick() * 3).verticalScroll(scrollState)

    Column (
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = scrollModifier,
    ) {
        if(includeTopSpacer)
            Spacer(Modifier.height(kThick()))

        if(subscriptionsSummary.hasAnyLiveSubscription()) {
            if(kShowDebugStuff)
                Text(text = "Now: " + millisAsDate(now, now), style = MaterialTheme.typography.caption, color = Color(0xFF888888))

            // This is a plain local, reset on every recomposition, so in each pass the first card
            // drawn never gets a spacer above it.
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
                    now = now,
                    time = subscriptionsSummary.comp,
                    hasAnyNonComp = subscriptionsSummary.hasAnyNonComp()
                )

            }
            // Monthly card actions. With more than one uncancelled subscription it offers a
            // problem-styled Cancel for this token. Otherwise, when there is no yearly
            // subscription and the yearly SkuDetails are loaded, it offers "Switch to Yearly",
            // which launches billing with this purchase token. In every other case there is no
            // change button.
            if(subscriptionsSummary.googleMonthlyEvenIfCancelling != null) {
                pEmitSpacerIfNeeded()

                // The token of the existing purchase; both Cancel and Switch need it, so a null
                // token removes either button.
                val switchPurchaseToken: String? = subscriptionsSummary.googleMonthlyEvenIfCancelling.purchaseToken
                var callback: (() -> Unit)? = null
                val switchString: String?
                val showCancel: Boolean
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

                ShowOneSubscription_Google(
                    now = now,
                    subscriptionId = "retro.earlyadopter.monthly",
                    time = subscriptionsSummary.googleMonthlyEvenIfCancelling,
                    onManageSub = onManageSub,
                    changeClick = callback,
                    changeLabel = switchString,
                    changeIsProblem = showCancel
                )
            }

            // Mirror of the monthly block for the yearly card; the switch target is the monthly
            // SkuDetails.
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
                    now = now,
                    subscriptionId = "retro.earlyadopter.yearly",
                    time = subscriptionsSummary.googleYearlyEvenIfCancelling,
                    onManageSub = onManageSub,
                    changeClick = callback,
                    changeLabel = switchString,
                    changeIsProblem = showCancel
                )
            }

            // The Amazon card reads its sku from the summary's entry; the manage callback it
            // receives opens the fixed Amazon page regardless of the sku.
            if(subscriptionsSummary.amazonSub != null) {
                pEmitSpacerIfNeeded()
                ShowOneSubscription_Amazon(
                    now = now,
                    subscriptionId = subscriptionsSummary.amazonSub!!.sku,
                    subscription = subscriptionsSummary.amazonSub!!,
                    onManageSub = onManageSub
                )
            }

            // Trailing kThick gap so the last card does not sit against the faded bottom edge.
            Spacer(Modifier.height(kThick()))


        } else {
            // Previews take the Google branch even without Play services, so the fake SkuDetails
            // are shown.
            if (LocalInspectionMode.current || CommonUtils.sIsGooglePlayServicesAvailable()) {
                // Show the Google subscriptions
                if (info_GoogleSub.listSkuDetails != null) {
                    if (onLaunchBillingFlow != null) {
                        // One panel per SkuDetails, in list order, each with its price. The
                        // billing flow is passed null instead of a purchase token, unlike the
                        // switch buttons above.
                        for(nextSku in info_GoogleSub.listSkuDetails) {
                            val subtitle:String
                            if(nextSku.sku == "retro.earlyadopter.monthly") {
                                subtitle = "Monthly"
                            } else if(nextSku.sku == "retro.earlyadopter.yearly") {
                                subtitle = "Yearly"
                            } else {
                                subtitle = "Unknown"
                            }
                            Show_OneGoogleSubscribePanel(
                                modifier = Modifier
                                    .aspectRatio(4f),
                                line1 = subtitle,
                                line2a = nextSku.price,
                                onClick = {
                                    onLaunchBillingFlow(nextSku, null)
                                }
                            )

                            Spacer(Modifier.height(kThick()))
                        }
                    }
                } else {
                    // Up without details shows only a spinner. Unknown shows a spinner and a
                    // message. Down and Unsupported show messages, and any other status gets a
                    // generic text.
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
                val iterator = subscriptionManager!!.subscriptionSKUs.iterator()
                // Walks the manager's subscriptionSKUs map, one panel per entry. It relies on the
                // fragment having set subscriptionManager under the same store condition, because
                // the !! above throws otherwise.
                while (iterator.hasNext()) {
                    val stepSKU = iterator.next()
                    val period = stepSKU.value.subscriptionPeriod
                    val price = stepSKU.value.price
                    val sku = stepSKU.value.sku
                    Show_OneAmazonSubscribePanel(
                        modifier = Modifier
                            .aspectRatio(4f),
                        line1 = period,
                        line2a = price,
                        onClick = {
                            onStartAmazonPurchaseFlow?.invoke(sku)
                        }
                    )

                    Spacer(Modifier.height(kThick()))
                }
            } else {
                Show_StatusText(text = "No app store supported in this device")
            }
        }
    }
}
