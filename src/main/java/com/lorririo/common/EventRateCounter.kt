/*
 * Logs an approximate events-per-second rate whenever a tally lands in a different wall-clock
 * second from the previous log.
 */
package com.lorririo.common

import android.util.Log

class EventRateCounter(private val name: String) {
    private var eventCount: Long = 0
    private var lastEmitTimeMillis: Long = 0

    fun tallyAndMaybeEmit() {
        val nowMillis = System.currentTimeMillis()
        eventCount++
        if ((lastEmitTimeMillis / 1000) != (nowMillis / 1000)) {
            // Example: 50 events over 1250 ms since the last log prints 40 (50).
            Log.v("tally", "$name: ${1000 * eventCount / (nowMillis - lastEmitTimeMillis)} ($eventCount)")
            lastEmitTimeMillis = nowMillis
            eventCount = 0
        }
    }
}
