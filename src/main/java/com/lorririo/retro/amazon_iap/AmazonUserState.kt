/*
 * Keeps six Boolean flags about Amazon purchasing setup, user setup and subscriptions in a
 * ViewModel. Each sits in a private Compose mutable state behind a read-only getter, so
 * composables that read it recompose when its setter runs. All start false, and each setter only
 * overwrites its own flag, so any ordering between them is up to callers.
 */
package com.lorririo.retro.amazon_iap

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

/**
 * As a ViewModel, one instance can outlive configuration changes of its owner.
 */
class AmazonUserState : ViewModel() {

    //
    // Amazon user states
    //
    private val isSubscriptionAvailabityLoadedState = mutableStateOf(false)
    val isSubscriptionAvailabityLoaded: Boolean
        get() = isSubscriptionAvailabityLoadedState.value

    private val isAmazonPurchasingSetupState = mutableStateOf(false)
    val isAmazonPurchasingSetup: Boolean
        get() = isAmazonPurchasingSetupState.value

    private val isAmazonUserSetupState = mutableStateOf(false)
    val isAmazonUserSetup: Boolean
        get() = isAmazonUserSetupState.value

    private val subscriptionsAvailableState = mutableStateOf(false)
    val subscriptionsAvailable: Boolean
        get() = subscriptionsAvailableState.value

    private val hasPurchasedSubscriptionState = mutableStateOf(false)
    val hasPurchasedSubscription: Boolean
        get() = hasPurchasedSubscriptionState.value

    private val purchasesUpdatedState = mutableStateOf(false)
    val purchasesUpdated: Boolean
        get() = purchasesUpdatedState.value

    /**
     * The value is stored as given, so passing false resets the loaded flag.
     */
    fun setSubscriptionAvailabityLoaded(state: Boolean){
        isSubscriptionAvailabityLoadedState.value = state
    }

    fun setAmazonPurchasingSetup(state: Boolean){
        isAmazonPurchasingSetupState.value = state
    }

    fun setAmazonUserSetup(state: Boolean){
        isAmazonUserSetupState.value = state
    }

    fun setHasPurchasedSubscription(purchased: Boolean){
        hasPurchasedSubscriptionState.value = purchased
    }

    fun setSubscriptionsAvailable(available: Boolean){
        subscriptionsAvailableState.value = available

    }

    fun setPurchasesUpdated(updated: Boolean){
        purchasesUpdatedState.value = updated
    }
}
