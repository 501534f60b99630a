// Stand-in for PhotoView 1.x (uk.co.senab.photoview), which no registry serves: an ImageView that
// reports single taps to its OnViewTapListener. Zooming is not part of it.
package uk.co.senab.photoview

import android.content.Context
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.appcompat.widget.AppCompatImageView

class PhotoView(context: Context) : AppCompatImageView(context) {

    private var onViewTapListener: PhotoViewAttacher.OnViewTapListener? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f

    fun setOnViewTapListener(listener: PhotoViewAttacher.OnViewTapListener?) {
        onViewTapListener = listener
    }

    /**
     * A press released near where it went down is a tap, reported with its position in the view.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_UP -> {
                if (Math.abs(event.x - downX) <= touchSlop && Math.abs(event.y - downY) <= touchSlop) {
                    onViewTapListener?.onViewTap(this, event.x, event.y)
                }
            }
        }
        return true
    }
}
