/*
 * FlowCollector that writes each emitted time into the dialog's countDown view, so the dialog's
 * layout must hold a CountDownView with that id.
 */
package com.lorsalin.video.dialog

import android.app.Dialog
import com.lorsalin.video.R
import com.lorsalin.video.view.CountDownView
import kotlinx.coroutines.flow.FlowCollector

/** Puts each time left into the dialog's countDown view. */
class CountDownAwaitCollector(private val dialog: Dialog) : FlowCollector<Long> {

    override suspend fun emit(value: Long) {
        dialog.findViewById<CountDownView>(R.id.countDown).setTime(value)
    }
}
