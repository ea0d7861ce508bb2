/*
 * Shows a title above a WebView that loads a URL taken from the intent. start packs the title, the
 * URL and the JavaScript switch as extras, and onCreate reads them back.
 */
package com.lorsalin.video.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorsalin.video.base.BaseActivity

class WebViewActivity : BaseActivity() {

    companion object {
        fun start(context: Context, title: String, url: String, javaScript: Boolean = false) {
            context.startActivity(
                Intent(context, WebViewActivity::class.java)
                    .putExtra("title", title).putExtra("url", url).putExtra("javaScript", javaScript)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        // JavaScript stays off unless the caller passes true.
        webView.settings.javaScriptEnabled = intent.getBooleanExtra("javaScript", false)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = intent.getStringExtra("title"); textSize = 18f })
            // With MATCH_PARENT height in a vertical layout, the WebView fills everything below
            // the title.
            addView(webView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        })
        webView.loadUrl(intent.getStringExtra("url").orEmpty())
    }
}
