/*
 * Holds one SKU's cooked subscription state with optional expiry and auto-resume times;
 * isCancelling delegates to the top-level check covering both cancelling states.
 */
package com.lorririo.retro

data class SubscriptionStateWithTime(
    val sku : String,
    val purchaseToken: String?,
    val subscriptionState: SubscriptionState,
    val expiryTimeMillis : Long? = null,
    val autoResumeTimeMillis : Long? = null
) {
    fun isCancelling(): Boolean = com.lorririo.retro.isCancelling(subscriptionState)
    fun isYearly(): Boolean = false
    fun isMonthly(): Boolean = false
    fun isEarlyAdopter(): Boolean = false
    fun isGoogle(): Boolean = false
    fun isComped(): Boolean = false
}
