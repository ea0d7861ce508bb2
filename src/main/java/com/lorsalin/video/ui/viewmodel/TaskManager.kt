/*
 * Process-wide holder of the backend's task list and sign days as LiveData that screens observe;
 * refresh reloads both.
 */
package com.lorsalin.video.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lorsalin.video.entity.AppTask
import com.lorsalin.video.net.RewardReporter
import com.lorsalin.video.net.apiService
import com.lorsalin.video.net.awaitBody
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import model.SignInfo

object TaskManager {

    private val sign = MutableLiveData<SignInfo?>()

    val tasks = MutableLiveData<List<AppTask>>()

    /** The first task that is not done yet. */
    val currentTask = MutableLiveData<AppTask?>()

    /** The sign days, or null when they could not be loaded. */
    fun getSign(): LiveData<SignInfo?> = sign

    fun refresh() = refreshTasks(true)

    /** Loads the tasks and, with [withSign], the sign days. */
    fun refreshTasks(withSign: Boolean) {
        MainScope().launch {
            // Sign days load first and become null if that call fails, while a failed task load
            // keeps the previous tasks and current task.
            if (withSign) sign.value = apiService().signInfo().awaitBody()
            val list = apiService().tasks().awaitBody() ?: return@launch
            tasks.value = list
            // For tasks A done, B open and C open, B becomes current; if all are done it is null.
            currentTask.value = list.firstOrNull { !it.done }
        }
    }

    fun onRewardVideoShown() = RewardReporter.report("reward_video_shown")
}
