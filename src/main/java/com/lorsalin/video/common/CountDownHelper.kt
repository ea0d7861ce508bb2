/*
 * A cold flow that ticks once a second with the milliseconds left until the next ten-minute mark
 * of the wall clock.
 */
package com.lorsalin.video.common

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

object CountDownHelper {

    /** Reward circles start every ten minutes. */
    const val CIRCLE_MS = 10 * 60 * 1000L

    /** The time left in the current reward circle, each second. */
    val countDownFlow: Flow<Long> = flow {
        while (true) {
            // At 150,000 ms into a circle it emits 450,000; values run from 600,000 down to 1.
            emit(CIRCLE_MS - System.currentTimeMillis() % CIRCLE_MS)
            delay(1000)
        }
    }
}
