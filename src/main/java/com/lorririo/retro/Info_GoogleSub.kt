/*
 * Holds an immutable snapshot of Google billing UI state. opStarted and opEnded return copies with
 * the pending-operation count moved by one, so callers must pair them and keep each returned copy.
 */
package com.lorririo.retro

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

data class Info_GoogleSub(
    val presentingUI : Boolean = false,
    val pendingPurchaseOperations: Int = 0,
    val listSkuDetails : List<SkuDetails>? = null,
    val listPurchases : List<Purchase>? = null,
    val status: GoogleSubStatus = GoogleSubStatus.Unknown) {

    fun opStarted(): Info_GoogleSub {
        return copy(pendingPurchaseOperations = pendingPurchaseOperations + 1)
    }

    fun opEnded(): Info_GoogleSub {
        return copy(pendingPurchaseOperations = pendingPurchaseOperations - 1)
    }


}
