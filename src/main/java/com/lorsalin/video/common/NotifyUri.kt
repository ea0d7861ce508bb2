/*
 * Holds a single Uri parsed once when the companion object first loads.
 */
package com.lorsalin.video.common

import android.net.Uri

class NotifyUri {
    companion object {
        val notifyUri: Uri = Uri.parse("com.short.video.kxsss.daily.notify")
    }
}
