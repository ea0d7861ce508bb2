/*
 * RecyclerView holder that keeps its view binding, whose root is the item view, and binds one item
 * of type T.
 */
package com.lorsalin.video.base

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

abstract class BaseViewHolderWithBinding<B : ViewBinding, T>(val binding: B) : RecyclerView.ViewHolder(binding.root) {

    abstract fun bind(item: T)
}
