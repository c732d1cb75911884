/*
 * Holds one Amazon user's ID, marketplace and subscription records; subscriptionsActive defaults
 * to true.
 */
package com.lorririo.retro.amazon_iap

data class AmazonUserIAPData(
    var amazonUserId: String? = null,
    var amazonMarketplace: String? = null,
    var subscriptionRecords: List<SubscriptionRecord>? = null,
    var subscriptionsActive: Boolean = true
)
