/*
 * Wraps one record map, which stays replaceable because record is a var. Factory.create only calls
 * the constructor, and the typealias gives the same class a second name.
 */
package com.lorririo.retro.amazon_iap

/**
 * One of the signed-in user's subscription records: a document of userSubs/{uid}/subs, whose id is
 * the subscription's sku and whose fields are the store's record as the server wrote it.
 */
data class UserSubscription(
    var record: Map<String, Any>,
) {
    companion object Factory {
        fun create(map: Map<String, Any>): UserSubscription = UserSubscription(map)
    }
}

/**
 * An Amazon user's subscription records are the same records.
 */
typealias SubscriptionRecord = UserSubscription
