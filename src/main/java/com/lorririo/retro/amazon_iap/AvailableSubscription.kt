/*
 * Describes one subscription offer and converts it to and from a string-keyed map with the keys
 * active, name, service and sku.
 */
package com.lorririo.retro.amazon_iap

data class AvailableSubscription(
    var active: Boolean,
    var name: String,
    var service: String,
    var sku: String,
) {
    companion object Factory {
        /**
         * Each key is cast without a check, so a missing key or a value of the wrong type throws
         * instead of falling back to a default.
         */
        fun create(map: Map<String,Any>) : AvailableSubscription {
            val active = map["active"] as Boolean
            val name = map["name"] as String
            val service = map["service"] as String
            val sku = map["sku"] as String
            return AvailableSubscription(active, name, service, sku)
        }
    }

    fun toMap() : Map<String,Any> = mapOf(
        "active" to active,
        "name" to name,
        "service" to service,
        "sku" to sku
    )
}
