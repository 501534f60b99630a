/*
 * Draws a skip button: a half-transparent black disc, a red ring that shrinks from the top as time
 * passes, and the skip string in the centre. setTimeMillis sets the length and start marks the
 * beginning on the uptime clock. After that, onDraw asks for another frame every 50 ms until
 * remaining reaches 0. Call setTimeMillis before start, because a draw with no length stops the
 * redraw loop.
 */
package com.TortaRen.ChinaAlbanianNews.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import com.TortaRen.ChinaAlbanianNews.R

/**
 * The splash screen's skip button: a ring that empties while the ad's time runs out, with the
 * word "Skip" inside.
 */
class CountDownProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * Zero until set, which keeps remaining() at 0.
     */
    private var timeMillis = 0L
    /**
     * Zero means start has not been called.
     */
    private var startTime = 0L
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val arc = RectF()

    fun setTimeMillis(millis: Long) {
        timeMillis = millis
    }

    fun start() {
        startTime = SystemClock.uptimeMillis()
        invalidate()
    }

    /**
     * The share of the time still to run, from 1 at the start down to 0.
     */
    fun remaining(): Float {
        if (timeMillis <= 0 || startTime == 0L) return 0f
        // For example, a 5000 ms length with 2000 ms elapsed gives 1 - 0.4 = 0.6. Past the end,
        // the value is held at 0.
        return (1f - (SystemClock.uptimeMillis() - startTime).toFloat() / timeMillis).coerceIn(0f, 1f)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The ring is a twelfth of the view's width, and the arc is inset by that amount so the
        // stroke stays within the view.
        val stroke = width / 12f
        paint.style = Paint.Style.FILL
        paint.color = Color.argb(128, 0, 0, 0)
        canvas.drawCircle(width / 2f, height / 2f, width / 2f, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = stroke
        paint.color = Color.RED
        arc.set(stroke, stroke, width - stroke, height - stroke)
        val left = remaining()
        // Starts at -90°, the top, and sweeps 360° times the share left, so 0.6 gives 216°.
        canvas.drawArc(arc, -90f, 360f * left, false, paint)
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        paint.textSize = width / 4f
        paint.textAlign = Paint.Align.CENTER
        // Subtracting half of descent plus ascent centres the text vertically on the view's
        // middle.
        canvas.drawText(context.getString(R.string.skip), width / 2f, height / 2f - (paint.descent() + paint.ascent()) / 2, paint)
        // Redrawing stops once the time is up.
        if (left > 0f) postInvalidateDelayed(50)
    }
}
