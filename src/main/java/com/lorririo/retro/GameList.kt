/*
 * Wraps the GameList listener callback in a Flow: each collector registers its own listener, and
 * that listener is unregistered when collection ends.
 */
package com.lorririo.retro

import android.util.Log
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

private const val TAG = "GameList"

@OptIn(ExperimentalCoroutinesApi::class)
fun GameList.makeFlowGameItems(): Flow<List<GameItem?>> = callbackFlow {
    val callback = object : GameList.ListenerNew {

        override fun onGameListChanged(gameItems: List<GameItem?>) {
            // trySendBlocking blocks the notifying thread until the channel accepts the list; a
            // failed or closed send is only logged.
            val res = trySendBlocking(gameItems)
            if (res.isFailure || res.isClosed) {
                Log.v(TAG, "gamelist flow failed")
            }
        }
    }
    this@makeFlowGameItems.registerListener(callback)

    awaitClose {
        this@makeFlowGameItems.unregisterListener(callback)
    }
}
