/*
 * A clickable span in the login agreement text that opens the privacy policy page in
 * WebViewActivity.
 */
package com.lorsalin.video.dialog

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.lorsalin.video.R
import com.lorsalin.video.ui.WebViewActivity

class PrivacyPolicySpan(private val context: Context, private val dialog: LoginDialog) : ClickableSpan() {
    override fun onClick(view: View) {
        WebViewActivity.start(context, context.getString(R.string.privacy_policy), "https://res.app.example/static/app/privacy-policy.html")
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // The colour is read through the owning LoginDialog's context rather than the context
        // field.
        ds.color = ContextCompat.getColor(dialog.context, R.color.config_red)
    }
}
