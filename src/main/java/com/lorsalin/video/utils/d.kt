package com.lorsalin.video.utils

import android.util.Log

/** Debug log. */
object d {
    fun a(msg: String) = Log.d("video", msg)
}
