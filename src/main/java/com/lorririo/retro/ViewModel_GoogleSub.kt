/*
 * Connects to Google Play Billing when the view model is built, loads two subscription products
 * and the user's subscriptions, and publishes every outcome into one observable state. Purchases
 * start in launchBillingFlow and come back through the client's purchases listener. That listener
 * records them and, for each unacknowledged one, calls a Firebase callable function, acknowledging
 * the purchase with Play only after the function reports success. Background work is bracketed by
 * opStarted and opEnded updates on the shared state, and presentingUI marks while the Play
 * purchase screen is up. The billing connection lives until onCleared ends it.
 */
package com.lorririo.retro

import android.app.Activity
import android.util.Log
import androidx.lifecycle.ViewModel
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.SubscriptionUpdateParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ViewModel_GoogleSub : ViewModel() {

    /**
     * Every change goes through update, so callbacks arriving from billing and Firebase threads
     * each apply their change to the latest value rather than overwriting one another.
     */
    val stateFlow: MutableStateFlow<Info_GoogleSub> = MutableStateFlow(Info_GoogleSub())

    /**
     * Built and connected in init, so it is set before any method can run; onCleared ends the
     * connection, after which it must not be used.
     */
    private lateinit var billingClient: BillingClient
    private val TAG = "ViewModel_GoogleSub"

    init {
        billingClient = BillingClient.newBuilder(App.sGet())
                            .enablePendingPurchases()
                            .setListener { billingResult, purchases ->
                                Log.v(TAG, "PurchasesUpdatedListener")
                                val responseCode = billingResult.responseCode
                                val debugMessage = billingResult.debugMessage
                                Log.d(TAG, "PurchasesUpdatedListener: $responseCode $debugMessage")

                                // Any listener result means the screen opened by launchBillingFlow
                                // has closed, so presentingUI is cleared whether the user bought,
                                // cancelled or hit an error.
                                stateFlow.update { oldState -> oldState.copy(presentingUI = false) }

                                if (responseCode == BillingClient.BillingResponseCode.OK) {

                                    // The list is stored even when null or empty, replacing any
                                    // earlier purchases.
                                    stateFlow.update { oldState -> oldState.copy(listPurchases = purchases) }

                                    // An OK result that carries no purchases triggers a fresh
                                    // query of owned subscriptions.
                                    if ((purchases == null) || (purchases.isEmpty())) { pQueryPurchases() }

                                    purchases?.apply {
                                        for (purchase in purchases) {
                                            // Only unacknowledged purchases go on to the backend;
                                            // with two such purchases in the list, two calls run
                                            // side by side, each with its own opStarted and
                                            // opEnded pair.
                                            if (!purchase.isAcknowledged) {
                                                // Only the first sku of the purchase is sent as the
                                                // subscription id.
                                                val data = hashMapOf(
                                                    "purchaseToken" to purchase.purchaseToken,
                                                    "subscriptionId" to purchase.skus[0]
                                                )

                                                stateFlow.update { oldState -> oldState.opStarted() }

                                                // Register the purchase with the backend; acknowledge it only if that succeeded
                                                Firebase.functions
                                                    .getHttpsCallable("registerSubscription2")
                                                    .call(data)
                                                    .continueWith { task ->
                                                        try {
                                                            // Ending the operation first keeps opStarted and
                                                            // opEnded balanced even when reading the result
                                                            // below throws.
                                                            stateFlow.update { oldState -> oldState.opEnded() }

                                                            // task.result throws if the callable failed; the
                                                            // catch below prints the stack trace and the
                                                            // purchase stays unacknowledged.
                                                            val result = task?.result
                                                            var succeeded = false
                                                            (result?.data as? Map<String, Any?>)?.apply {
                                                                // A response map without a Boolean under succeeded
                                                                // throws here and ends the same way, while a result
                                                                // that is not a map leaves succeeded false.
                                                                succeeded = this["succeeded"] as Boolean
                                                            }
                                                            if (succeeded) {
                                                                val acknowledgePurchaseParams =
                                                                    AcknowledgePurchaseParams
                                                                        .newBuilder()
                                                                        .setPurchaseToken(purchase.purchaseToken)
                                                                        .build()

                                                                // A second operation brackets the acknowledgement
                                                                // and is closed in its callback whatever response
                                                                // code Play returns.
                                                                stateFlow.update { oldState -> oldState.opStarted() }

                                                                billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                                                                    Log.d(TAG, "acknowledgePurchase: ${billingResult.responseCode} ${billingResult.debugMessage}")

                                                                    stateFlow.update { oldState -> oldState.opEnded() }
                                                                }
                                                            }
                                                        } catch (e: Exception) {
                                                            e.printStackTrace()
                                                        }
                                                    }
                                            }
                                        }
                                    }
                                }
                            }
                            .build()

        // Setup is asynchronous, and status changes only when one of these callbacks runs.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                Log.v(TAG, "onBillingServiceDisconnected")
                stateFlow.update { oldState -> oldState.copy(status = GoogleSubStatus.Down) }
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.v(TAG, "onBillingSetupFinished code: ${billingResult.responseCode}, ${billingResult.debugMessage}")
                // OK marks billing Up and loads data; the two unavailable codes mark it
                // Unsupported; every other code is treated like a disconnect.
                when (billingResult.responseCode) {
                    BillingClient.BillingResponseCode.OK -> {
                        stateFlow.update { oldState -> oldState.copy(status = GoogleSubStatus.Up) }

                        // Both calls only start asynchronous requests, and their results arrive in
                        // their own listeners.
                        GlobalScope.launch {
                            pQuerySkuDetails()
                            pQueryPurchases()
                        }
                    }
                    BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE-> {
                        stateFlow.update { oldState -> oldState.copy(status = GoogleSubStatus.Unsupported) }
                    }
                    else -> {
                        Log.e(TAG, "onBillingSetupFinished hmmm: ${billingResult.responseCode}, ${billingResult.debugMessage}")
                        stateFlow.update { oldState -> oldState.copy(status = GoogleSubStatus.Down) }
                    }
                }
            }
        })
    }

    /**
     * Asks Play for the owned subscriptions; the listener logs the response code and debug
     * message.
     */
    private fun pQueryPurchases() {
        Log.i(TAG, "pQueryPurchases")

        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { billingResult, purchases ->
            Log.v(TAG, "PurchasesResponseListener")
            val responseCode = billingResult.responseCode
            val debugMessage = billingResult.debugMessage
            Log.d(TAG, "PurchasesResponseListener: $responseCode $debugMessage")
        }
    }

    /**
     * Fetches details for the two fixed subscription ids; those SkuDetails are what
     * launchBillingFlow takes.
     */
    private fun pQuerySkuDetails() {
        Log.i(TAG, "querySkuDetails")

        val skuList = listOf("retro.earlyadopter.monthly", "retro.earlyadopter.yearly")

        val params = SkuDetailsParams.newBuilder()
                                           .setType(BillingClient.SkuType.SUBS)
                                           .setSkusList(skuList)
                                           .build()

        billingClient.querySkuDetailsAsync(params) { billingResult, skuDetails ->
            Log.v(TAG, "SkuDetailsResponseListener")
            // On failure the list is set to empty rather than left as it was, so the state keeps
            // no earlier product list.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                stateFlow.update { oldState -> oldState.copy(listSkuDetails = skuDetails) }
            }
            else {
                Log.e(TAG, "querySkuDetails error: ${billingResult.responseCode}, ${billingResult.debugMessage}")
                stateFlow.update { oldState -> oldState.copy(listSkuDetails = emptyList()) }
            }
        }
    }

    /**
     * Asks the backend function to cancel the given subscription; the call is bracketed by
     * opStarted and opEnded, and opEnded runs whether the call succeeded or failed.
     */
    fun cancelSub(activity: Activity, sku: String, purchaseToken: String) {
        val data = hashMapOf(
            "purchaseToken" to purchaseToken,
            "subscriptionId" to sku
        )

        stateFlow.update { oldState -> oldState.opStarted() }

        Firebase.functions
            .getHttpsCallable("cancelSubscription")
            .call(data)
            .continueWith { task ->
                try {
                    stateFlow.update { oldState -> oldState.opEnded() }
                }
                catch (e: Exception) {
                    e.printStackTrace()
                }
            }
    }

    /**
     * Opens Play's purchase screen for skuDetails; a non-null oldPurchaseToken makes it a change
     * of the subscription that token belongs to, and null makes it a new purchase.
     */
    fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails, oldPurchaseToken: String?) {
        val bfpBuilder = BillingFlowParams.newBuilder()

        bfpBuilder.setSkuDetails(skuDetails)

        oldPurchaseToken?.apply {
            bfpBuilder.setSubscriptionUpdateParams(
                SubscriptionUpdateParams.newBuilder()
                    .setOldSkuPurchaseToken(oldPurchaseToken)
                    .build()
            )
        }

        val bfp = bfpBuilder.build()

        // Set before launching because the purchases listener clears it once the screen closes.
        stateFlow.update { oldState -> oldState.copy(presentingUI = true) }

        val billingResult = billingClient.launchBillingFlow(activity, bfp)

        // A non-OK launch means no screen was shown, so the flag is reset here instead of waiting
        // for the purchases listener.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            stateFlow.update { oldState -> oldState.copy(presentingUI = false) }
        }
    }

    /**
     * Releases the Play connection when the view model is destroyed.
     */
    override fun onCleared() {
        Log.v(TAG, "onCleared")
        billingClient.endConnection()
    }
}
