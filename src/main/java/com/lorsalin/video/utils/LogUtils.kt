/*
 * Writes debug messages under the log tag video.
 */
package com.lorsalin.video.utils

import android.util.Log

/** Debug log. */
object LogUtils {
    fun d(msg: String) = Log.d("video", msg)
}
