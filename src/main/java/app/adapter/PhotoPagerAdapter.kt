/*
 * Pages through photo URLs. Each page is a zoomable PhotoView that Glide loads, and the view is
 * removed again when the pager drops the page. A tap on any photo reaches onViewTap through this
 * adapter.
 */
package app.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.TortaRen.ChinaAlbanianNews.AppController
import com.bumptech.glide.Glide
import uk.co.senab.photoview.PhotoView
import uk.co.senab.photoview.PhotoViewAttacher

class PhotoPagerAdapter(val photos: List<String>) : PagerAdapter(),
    PhotoViewAttacher.OnViewTapListener {
    /**
     * The returned view is also the page key, which isViewFromObject compares by identity.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val photoView = PhotoView(container.context)
        photoView.setOnViewTapListener(this)
        Glide.with(AppController.instance).load(photos[position]).dontAnimate()
            .into(photoView)
        container.addView(photoView)
        return photoView
    }

    // A tap on the photo closes the hosting activity
    override fun onViewTap(view: View, x: Float, y: Float) {
        if (view.context is Activity) {
            (view.context as Activity).finish()
        }
    }

    override fun getCount(): Int {
        return photos.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }


    /**
     * Only detaches the view. A new PhotoView is built and loaded if the page comes back.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)

    }

}
