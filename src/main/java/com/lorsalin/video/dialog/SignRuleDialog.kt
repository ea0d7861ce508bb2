/*
 * CommonDialog that shows the sign rules left-aligned under a title, with one button that only
 * closes it.
 */
package com.lorsalin.video.dialog

import android.content.Context
import android.view.Gravity
import com.lorsalin.video.R

class SignRuleDialog(context: Context) : CommonDialog(context) {

    init {
        setTitle(context.getString(R.string.sign_rule_title))
        setDescription(context.getString(R.string.sign_rule), Gravity.START)
        setConfirmButton(context.getString(R.string.ok))
    }
}
