/*
 * Turns a raw subscription map, keyed by SKU string, into typed SubscriptionStateWithTime values
 * and decides premium access from them. cookedSubscriptionStates dispatches each entry by SKU to a
 * Google, Amazon or comp interpreter, and drops unknown SKUs and entries that yield null.
 * isPremium then scans that result for any state that still grants access. Numeric fields may
 * arrive as Long or String, and coerceLong normalizes them.
 */
package com.lorririo.retro

/**
 * Accepts a Long or a numeric String; null, other types or an unparsable string give null, e.g.
 * "17" -> 17 and "x" -> null.
 */
private fun coerceLong(it: Any?): Long? {
    it ?: return null
    return when (it) {
        is Long -> it
        is String -> it.toLongOrNull()
        else -> null
    }
}

private fun cookOne(sku: String, nowMillis: Long, sub: Map<String, Any?>?): SubscriptionStateWithTime? =
    when (sku) {
        "retro.earlyadopter.yearly",
        "retro.earlyadopter.monthly" -> cookOne_Google(sku, nowMillis, sub)
        "com.lorririo.retro.subscription.earlyadopter.yearly",
        "com.lorririo.retro.subscription.earlyadopter.monthly" -> cookOne_Amazon(sku, nowMillis, sub)
        "comp" -> cookOne_Comp(nowMillis, sub)
        else -> null
    }

private fun cookOne_Amazon(sku: String, nowMillis: Long, sub: Map<String, Any?>?): SubscriptionStateWithTime? {
    sub ?: return null // no user subscription
    // An unexpired Amazon entry is reported as CancellingNotRestorable with its expiry; a missing
    // expiry yields Subscribed with no time.
    val expiry = coerceLong(sub["expiryTimeMillis"]) ?: return SubscriptionStateWithTime(sku, null, SubscriptionState.Subscribed) // subscribed but no expiry time
    val expired = expiry < nowMillis
    if (expired) return null
    return SubscriptionStateWithTime(sku, null, SubscriptionState.CancellingNotRestorable, expiryTimeMillis = expiry)
}

private fun cookOne_Comp(nowMillis: Long, sub: Map<String, Any?>?): SubscriptionStateWithTime? {
    sub ?: return null // no user subscription
    val expiry = coerceLong(sub["expiryTimeMillis"]) ?: return SubscriptionStateWithTime("comp", null, SubscriptionState.Subscribed) // subscribed but no expiry time
    val expired = expiry < nowMillis
    if (expired) return null
    return SubscriptionStateWithTime("comp", null, SubscriptionState.Subscribed, expiryTimeMillis = expiry)
}

private fun cookOne_Google(sku: String, nowMillis: Long, sub: Map<String, Any?>?): SubscriptionStateWithTime? {
    sub ?: return null
    // A missing nType defaults to 4 when isFresh is present and to 13 otherwise, and 13 is then
    // rejected below along with 12.
    val nType = coerceLong(sub["nType"]) ?: if (sub["isFresh"] != null) 4L else 13L
    val sub1 = sub["sub"] as? Map<String, Any?>
    if (sub1 == null || nType == 12L || nType == 13L) return null
    val s = SubscriptionStateWithTime(sku, sub["purchaseToken"] as String, SubscriptionState.Nothing, expiryTimeMillis = coerceLong(sub1["expiryTimeMillis"]) ?: 0L)
    val autoResumeTimeMillis = coerceLong(sub1["autoResumeTimeMillis"])
    val userCancellationTimeMillis = coerceLong(sub1["userCancellationTimeMillis"])
    // An expiry equal to now counts as expired here, whereas the Amazon and comp paths use a
    // strict less-than.
    val expired = s.expiryTimeMillis!! <= nowMillis
    // Checks run in priority order: type 3 first, then a pending auto-resume, then types 6 and 5.
    // For example, a type-6 entry with autoResumeTimeMillis becomes Pausing or Paused, not
    // GracePeriod.
    if (nType == 3L) {
        return if (expired) {
            null
        } else if (userCancellationTimeMillis == null) {
            s.copy(subscriptionState = SubscriptionState.CancellingNotRestorable)
        } else {
            s.copy(subscriptionState = SubscriptionState.Cancelling)
        }
    }
    if (autoResumeTimeMillis != null) {
        return if (expired) s.copy(subscriptionState = SubscriptionState.Paused, autoResumeTimeMillis = autoResumeTimeMillis)
        else s.copy(subscriptionState = SubscriptionState.Pausing, autoResumeTimeMillis = autoResumeTimeMillis)
    }
    if (nType == 6L) {
        return s.copy(subscriptionState = SubscriptionState.GracePeriod)
    }
    if (nType == 5L) {
        return s.copy(subscriptionState = SubscriptionState.OnHold)
    }
    return s.copy(subscriptionState = if (expired) SubscriptionState.ProbablySubscribed else SubscriptionState.Subscribed)
}

fun cookedSubscriptionStates(nowMillis: Long, userSub: Map<String, Any>): List<SubscriptionStateWithTime> {
    return userSub.mapNotNull { (key: String, value: Any?) ->
        cookOne(key, nowMillis, value as Map<String, Any>)
    }
}
fun isCancelling(subscriptionState: SubscriptionState): Boolean = subscriptionState == SubscriptionState.Cancelling || subscriptionState == SubscriptionState.CancellingNotRestorable

/**
 * OnHold, Paused and Nothing do not count; the first state that grants access returns true at
 * once.
 */
fun isPremium(nowMillis: Long, userSub: Map<String, Any>): Boolean {
    cookedSubscriptionStates(nowMillis, userSub).forEach {
        when(it.subscriptionState) {
            SubscriptionState.CancellingNotRestorable,
            SubscriptionState.Cancelling,
            SubscriptionState.Pausing,
            SubscriptionState.GracePeriod,
            SubscriptionState.Subscribed,
            SubscriptionState.ProbablySubscribed-> return true
            else -> {}
        }
    }
    return false
}
