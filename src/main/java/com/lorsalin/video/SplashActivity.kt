/*
 * Forwards at once to MainActivity with the launch intent's data URI, then finishes so it does not
 * stay in the back stack.
 */
package com.lorsalin.video

import android.content.Intent
import android.os.Bundle
import com.lorsalin.video.base.BaseActivity

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, MainActivity::class.java).setData(intent.data))
        finish()
    }
}
