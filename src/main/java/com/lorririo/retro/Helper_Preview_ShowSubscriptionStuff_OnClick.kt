/*
 * Callback object for a SkuDetails and a token that ignores both arguments.
 */
package com.lorririo.retro

import com.android.billingclient.api.SkuDetails

internal object Helper_Preview_ShowSubscriptionStuff_OnClick :
    (SkuDetails, String) -> Unit {
    override fun invoke(skuDetails: SkuDetails, purchaseToken: String): Unit = Unit
}
