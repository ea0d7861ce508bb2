/*
 * Always reports exactly one item, a centred text row with the load_failed_retry string; nothing
 * is bound per position.
 */
package com.lorsalin.video.base

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorsalin.video.R

/** One row that says loading failed; a tap on it runs [retry]. */
class EmptyAdapter(private val retry: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = TextView(parent.context).apply {
            setText(R.string.load_failed_retry)
            gravity = Gravity.CENTER
            // 400 is in pixels, not dp, so the row's real height changes with screen density.
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400)
            setOnClickListener { retry() }
        }
        // An anonymous holder is enough because onBindViewHolder has nothing to update.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
}
