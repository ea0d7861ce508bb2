/*
 * Screen built in code with one centred text line: the app name followed by v and the version, for
 * example v1.0. start opens it from a context.
 */
package com.lorsalin.video.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.lorsalin.video.BuildConfig
import com.lorsalin.video.R
import com.lorsalin.video.base.BaseActivity

class AboutActivity : BaseActivity() {

    companion object {
        fun start(context: Context) = context.startActivity(Intent(context, AboutActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            text = "${getString(R.string.app_name)} v${BuildConfig.VERSION_NAME}"
            gravity = Gravity.CENTER
        })
    }
}
