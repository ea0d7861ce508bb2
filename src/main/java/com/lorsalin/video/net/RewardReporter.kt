/*
 * Sends reports to the backend's report endpoint without waiting, each on its own main-scope
 * coroutine, and ignores the result. report sends only the event name, because the null value is
 * left out of the body.
 */
package com.lorsalin.video.net

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** Sends reward events to the backend. */
object RewardReporter {

    fun report(event: String) = send(event, null)

    fun reportCoinStart(coins: Long) = send("coin_start", coins)

    fun reportCoinEnd(coins: Long) = send("coin_end", coins)

    fun reportCoin(coins: Long) = send("coin", coins)

    private fun send(event: String, value: Long?) {
        MainScope().launch { apiService().report(toJsonBody(mapOf("event" to event, "value" to value))).awaitBody() }
    }
}
