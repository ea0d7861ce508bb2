/*
 * Suspends while collecting CountDownHelper.countDownFlow through a CircleRewardFinishCollector
 * bound to the dialog.
 */
package com.lorsalin.video.dialog

import com.lorsalin.video.common.CountDownHelper

class CircleRewardFinishJob(private val dialog: CircleRewardFinishDialog) {

    suspend fun run() {
        CountDownHelper.countDownFlow.collect(CircleRewardFinishCollector(dialog))
    }
}
