package com.lorririo.retro

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.android.billingclient.api.SkuDetails
import com.lorririo.common.DisplayDuration
import com.lorririo.retro.argonui.ArgonWrapper

/**
 * Preview canvas size in dp, shared by every preview below.
 */
private const val theWidthInt = 610
private const val theHeightInt = 957

private const val TAG = "Fragment_Subscription"

private const val PLAY_STORE_SUBSCRIPTION_URL = "https://play.google.com/store/account/subscriptions"
private const val PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL = "https://play.google.com/store/account/subscriptions?sku=%s&package=%s" // %s are sku & app package

private val kShowDebugStuff = false

/**
 * Same text as kKeepYourEarlyAdopterWide but with a forced line break for narrower layouts.
 */
internal const val kKeepYourEarlyAdopter = "Keep your early adopter pricing for as\n long as you keep your subscription!"

internal const val kKeepYourEarlyAdopterWide = "Keep your early adopter pricing for as long as you keep your subscription!"


/////////////////////////////////////
// --------- Preview ----------
/////////////////////////////////////

@Composable
private fun Helper_Preview_ShowSubscriptionStuff(displayDuration: DisplayDuration) {

    // Expiry is one hour from now: 1000*60*60 = 3,600,000 ms. The Int product stays small and is
    // widened when added to the Long time.
    val theExpiryMapMonthly = mapOf(
        "nType" to 2L,
        "purchaseToken" to "aMonthlyToken",
        "sub" to mapOf("expiryTimeMillis" to System.currentTimeMillis() + 1000*60*60)
    )

    // Ten hours ahead (36,000,000 ms), still within Int range before it is added to the Long time.
    val theExpiryMapYearly = mapOf(
        "nType" to 2L,
        "purchaseToken" to "aYearlyToken",
        "sub" to mapOf("expiryTimeMillis" to System.currentTimeMillis() + 1000*60*60*10)
    )

    val theExpiryMap = mapOf(
        "retro.earlyadopter.monthly" to theExpiryMapMonthly,
        "comp" to mapOf("expiryTimeMillis" to System.currentTimeMillis() + 1000*60*60),
        "com.lorririo.retro.subscription.earlyadopter.monthly" to mapOf("expiryTimeMillis" to System.currentTimeMillis() + 1000*60*60),
        "com.lorririo.retro.subscription.earlyadopter.yearly" to mapOf("expiryTimeMillis" to System.currentTimeMillis() + 1000*60*60),
        "retro.earlyadopter.yearly" to theExpiryMapYearly,
    )

    // A dollar sign followed by a digit is not a Kotlin string template, so "$4.99" stays literal.
    // SkuDetails parses this JSON when it is constructed.
    val theMonthly = SkuDetails("{\"type\":\"monthly\",\"price\":\"$4.99\",\"productId\":\"retro.earlyadopter.monthly\"}")
    val theYearly = SkuDetails("{\"type\":\"yearly\",\"price\":\"$49.99\",\"productId\":\"retro.earlyadopter.yearly\"}")

    ArgonWrapper(displayDuration) {

        Show_SubscriptionStuff(
            theExpiryMap,
            Info_GoogleSub(skuDetails = listOf(theMonthly, theYearly)),
            { Log.v(TAG, "clicked: ${it}") },
            null,
            null,
            ::Helper_Preview_ShowSubscriptionStuff_onManageSub,
            ::Helper_Preview_ShowSubscriptionStuff_onCancelSub
        )
    }
}


private fun Helper_Preview_ShowSubscriptionStuff_onManageSub(url: String) { Log.v(TAG, "url: `$url`") }

private fun Helper_Preview_ShowSubscriptionStuff_onCancelSub(sku: String, purchaseToken: String) {
    Log.v(TAG, "sku: `$sku`, purchaseToken: `$purchaseToken`")
}

@Preview(showBackground = false, widthDp = theWidthInt, heightDp = theHeightInt, locale = "en" )
@Composable
private fun Preview_ShowSubscriptionStuff() { Helper_Preview_ShowSubscriptionStuff(DisplayDuration.None) }

/**
 * fontScale 2.0 doubles text size to show how the layout copes with large fonts.
 */
@Preview(showBackground = false, widthDp = theWidthInt, heightDp = theHeightInt, locale = "en",
    fontScale = 2.0f, showSystemUi = true )
@Composable
private fun Preview_ShowSubscriptionStuff_Long() { Helper_Preview_ShowSubscriptionStuff(DisplayDuration.Long) }

@Preview(showBackground = false, widthDp = theWidthInt, heightDp = theHeightInt, locale = "en",
    fontScale = 2.0f )
@Composable
private fun Preview_ShowSubscriptionStuff_Short() { Helper_Preview_ShowSubscriptionStuff(DisplayDuration.Short) }
