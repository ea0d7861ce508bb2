/*
 * In-process event bus in which each Event object keys one shared flow, made on the first post or
 * subscription. Posts use tryEmit with no replay and sixteen buffer slots, so a value posted while
 * no one collects is dropped.
 */
package com.lorsalin.video.flowbus

import android.os.Handler
import android.os.Looper
import com.lorsalin.video.entity.AppReward
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

open class Event<T>

object GotRedAndCoinEvent : Event<AppReward>()

object RewardSuccessDialogShowEvent : Event<AppReward>()

object FlowBus {
    private val flows = mutableMapOf<Event<*>, MutableSharedFlow<Any?>>()

    private fun flowOf(event: Event<*>) = flows.getOrPut(event) { MutableSharedFlow(extraBufferCapacity = 16) }

    fun <T> post(event: Event<T>, value: T) {
        flowOf(event).tryEmit(value)
    }

    /**
     * The cast holds because post only accepts values of the event's own type.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> flow(event: Event<T>): Flow<T> = flowOf(event) as Flow<T>
}

/** Posts [value] on the main thread after [delayMs]. */
fun <T> postEvent(event: Event<T>, value: T, delayMs: Long) {
    Handler(Looper.getMainLooper()).postDelayed({ FlowBus.post(event, value) }, delayMs)
}
