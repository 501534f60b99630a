// Stand-in for PhotoView 1.x (uk.co.senab.photoview), which no registry serves: only the tap
// listener interface that PhotoView reports to.
package uk.co.senab.photoview

import android.view.View

/**
 * Unlike PhotoView 1.x, whose attacher is built on an ImageView, this stub has no constructor and
 * no members beyond the listener.
 */
class PhotoViewAttacher {

    interface OnViewTapListener {
        fun onViewTap(view: View, x: Float, y: Float)
    }
}
