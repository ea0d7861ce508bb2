/*
 * General dialog built from DialogCommonBinding, with a title, a description and up to two
 * buttons, each shown only once it is set. Subclasses such as SignRuleDialog set it up in their
 * init blocks.
 */
package com.lorsalin.video.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.lorsalin.video.base.BaseDialog
import com.lorsalin.video.common.visible
import com.lorsalin.video.databinding.DialogCommonBinding

open class CommonDialog(context: Context) : BaseDialog(context) {

    private val binding = DialogCommonBinding.inflate(layoutInflater)

    init {
        setContentView(binding.root)
        window?.run {
            // An empty ColorDrawable makes the window background transparent, so only the layout's
            // own background shows.
            setBackgroundDrawable(ColorDrawable())
            // The width is set after setContentView, at the 85 percent of screen width that
            // dialogWidth gives.
            setLayout(dialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Overrides Dialog.setTitle so the title goes into the layout's own text view instead of the
     * window title.
     */
    override fun setTitle(title: CharSequence?) {
        binding.title.text = title
        binding.title.visible()
    }

    fun setDescription(text: String, gravity: Int = Gravity.CENTER, sizeSp: Float = 15f) {
        binding.desc.text = text
        binding.desc.gravity = gravity
        // A textSize set this way is in sp.
        binding.desc.textSize = sizeSp
    }

    fun setPositiveButton(text: String, action: () -> Unit) = setButton(binding.positive, text, action)

    fun setConfirmButton(text: String, action: (() -> Unit)? = null) = setButton(binding.confirm, text, action)

    /** The button dismisses the dialog, then runs [action]. */
    private fun setButton(button: TextView, text: String, action: (() -> Unit)?) {
        button.text = text
        button.visible()
        button.setOnClickListener {
            // The dialog closes first, so an action that opens another dialog does not leave this
            // one on screen.
            dismiss()
            action?.invoke()
        }
    }
}
