/*
 * Picks, from a list of subscription states, the first entry for each recognised SKU and answers
 * yes/no questions about what the user holds. Each Google early-adopter SKU is kept twice, once
 * raw and once with cancelling states dropped. The queries mix the two views, so a cancelling
 * Google subscription still counts as held but not as uncancelled. Amazon entries collapse into
 * one slot.
 */
package com.lorririo.retro

internal class SubscriptionsSummary(
    timeMillis: Long,
    subscriptionStates: List<SubscriptionStateWithTime>
) {
    val compEvenIfCancelling: SubscriptionStateWithTime? = subscriptionStates
        .firstOrNull { it.sku == "comp" }

    // A comp subscription counts as live even when it is marked as cancelling
    val comp: SubscriptionStateWithTime? = compEvenIfCancelling


    val googleMonthlyEvenIfCancelling: SubscriptionStateWithTime? = subscriptionStates
        .firstOrNull { it.sku == "retro.earlyadopter.monthly" }

    /**
     * takeUnless yields null when isCancelling() is true, so this is set only for a monthly entry
     * that is not cancelling.
     */
    val googleMonthly: SubscriptionStateWithTime? = googleMonthlyEvenIfCancelling?.takeUnless { state ->
        state.isCancelling()
    }

    val googleYearlyEvenIfCancelling: SubscriptionStateWithTime? = subscriptionStates
        .firstOrNull { it.sku == "retro.earlyadopter.yearly" }

    val googleYearly: SubscriptionStateWithTime? = googleYearlyEvenIfCancelling?.takeUnless { state ->
        state.isCancelling()
    }

    /**
     * Monthly wins over yearly: the yearly entry is looked at only when no monthly one exists, so
     * holding both still fills one slot.
     */
    var amazonSub: SubscriptionStateWithTime? = subscriptionStates
        .firstOrNull {
            (it.sku == "com.lorririo.retro.subscription.earlyadopter.monthly")
        } ?: subscriptionStates
            .firstOrNull {
                (it.sku == "com.lorririo.retro.subscription.earlyadopter.yearly")
            }

    fun hasAnyLiveSubscription() =
        (comp != null) || googleMonthlyEvenIfCancelling != null || googleYearlyEvenIfCancelling != null || amazonSub != null

    fun hasAnyNonComp() =
        googleMonthlyEvenIfCancelling != null || googleYearlyEvenIfCancelling != null || amazonSub != null

    fun hasEarlyAdopter() =
        googleMonthlyEvenIfCancelling != null || googleYearlyEvenIfCancelling != null

    /**
     * Sums one flag per uncancelled slot and is true from two upward; the Amazon slot is not
     * filtered by cancelling here.
     */
    fun hasMultipleUncancelledSubscriptions() =
        1 < (comp !=null).toInt() + (googleMonthly != null).toInt() +  (googleYearly != null).toInt() + (amazonSub != null).toInt()

    fun showKeepEarlyAdopter() =
        hasEarlyAdopter() && comp == null

}
