/*
 * Text view that formats a millisecond count and drops partial seconds: 125,900 ms shows 02:05.
 */
package com.lorsalin.video.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/** Shows a time left as mm:ss. */
class CountDownView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    fun reset() {
        text = ""
    }

    fun setTime(ms: Long) {
        val seconds = ms / 1000
        // Minutes have no upper limit, so 6,000,000 ms shows 100:00.
        text = String.format("%02d:%02d", seconds / 60, seconds % 60)
    }
}
