/*
 * Base of the app's dialogs, giving them two coroutine scopes and a standard width. scope uses the
 * owner activity's lifecycle when one was set; otherwise every read returns a new MainScope.
 */
package com.lorsalin.video.base

import android.content.Context
import androidx.activity.ComponentDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

open class BaseDialog(context: Context) : ComponentDialog(context) {

    /** Outlives the dialog: work that must finish after it is dismissed ends with the host activity. */
    val scope: CoroutineScope
        get() = (ownerActivity as? LifecycleOwner)?.lifecycleScope ?: MainScope()

    /** Runs [block] until the dialog is dismissed. */
    fun launch(block: suspend CoroutineScope.() -> Unit) = lifecycleScope.launch(block = block)

    /**
     * 85 percent of the screen width: a 1080-pixel screen gives 918.
     */
    fun dialogWidth() = (context.resources.displayMetrics.widthPixels * 0.85f).toInt()
}
