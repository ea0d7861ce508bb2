/*
 * Small view helpers used across the screens: density conversion, detaching views, circular
 * clipping, Glide image loading, one click listener for many views, toasts on the application
 * context, visibility extensions, double-click filtering, a pulsing animation and coin-to-yuan
 * formatting.
 */
package com.lorsalin.video.common

import android.content.res.Resources
import android.graphics.Outline
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.lorsalin.video.App
import java.util.Locale
import java.util.WeakHashMap

object ViewUtils {

    /**
     * On a screen with density 3, 16f gives 48f pixels; it reads the system's display metrics, not
     * the activity's.
     */
    fun dp(value: Float) = value * Resources.getSystem().displayMetrics.density

    fun removeView(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    /** Clips the view to a circle. */
    fun setRoundStyle(view: View) {
        // The oval follows the view's current size each time the outline is asked for, so a square
        // view gets a circle.
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) = outline.setOval(0, 0, view.width, view.height)
        }
        view.clipToOutline = true
    }

    fun loadImage(view: ImageView, url: String) {
        Glide.with(view).load(url).into(view)
    }

    fun setOnClick(vararg views: View, onClick: (View) -> Unit) = views.forEach { it.setOnClickListener(onClick) }

    /**
     * Uses the application context, so a toast can be shown with no activity at hand.
     */
    fun toast(res: Int) = Toast.makeText(App.instance, res, Toast.LENGTH_SHORT).show()

    fun toast(text: String) = Toast.makeText(App.instance, text, Toast.LENGTH_SHORT).show()
}

/** 10,000 coins make one yuan, shown with two decimals. */
fun formatYuan(coins: Long): String = String.format(Locale.US, "%.2f", coins / 10000.0)

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

private val lastClicks = WeakHashMap<View, Long>()

/** Whether this view was clicked less than half a second ago. */
fun View.isFastClick(): Boolean {
    val now = SystemClock.elapsedRealtime()
    // put saves this click's time and returns the one before it; the weak map lets views that are
    // gone be freed.
    val last = lastClicks.put(this, now)
    // Clicks at 1000 and 1400 ms make the second return true, and the first click ever returns
    // false. Every call saves its time, so taps 400 ms apart keep returning true.
    return last != null && now - last < 500
}

/** Pulses the button. */
fun View.animateButton() = startAnimation(
    ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
        // Each half of the pulse takes 600 ms, growing to 110 percent around the centre and back,
        // and it repeats until the animation is cleared.
        duration = 600
        repeatMode = Animation.REVERSE
        repeatCount = Animation.INFINITE
    }
)
