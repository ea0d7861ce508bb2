/*
 * Overlay that fills itself with a black scrim at alpha 178 of 255 and clears a rounded rectangle
 * over the target's place. setTarget stores the target and radius, may set a click listener, and
 * redraws.
 */
package com.lorsalin.video.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.View

/** Dims the whole window but a rounded hole over the target view. */
class HighlightView(context: Context) : View(context) {

    private val clear = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
    private var target: View? = null
    private var radius = 0f

    init {
        // CLEAR erases only within a view's own layer; the software layer gives this view one, so
        // the hole shows what lies underneath.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    fun setTarget(view: View, radius: Float, onTargetClick: OnClickListener?) {
        target = view
        this.radius = radius
        // The listener covers the whole overlay, not only the hole, and a null listener keeps the
        // previous one.
        onTargetClick?.let { setOnClickListener(it) }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.argb(178, 0, 0, 0))
        // With no target the screen is only dimmed.
        val view = target ?: return
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val own = IntArray(2).also { getLocationInWindow(it) }
        // Window positions are subtracted to place the target in this view's space: a target at
        // 100,300 and an overlay at 0,80 give 100,220.
        val left = (at[0] - own[0]).toFloat()
        val top = (at[1] - own[1]).toFloat()
        canvas.drawRoundRect(left, top, left + view.width, top + view.height, radius, radius, clear)
    }
}
