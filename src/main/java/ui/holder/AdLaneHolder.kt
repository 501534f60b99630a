package ui.holder

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.TortaRen.ChinaAlbanianNews.util.ContentNavigator
import com.TortaRen.ChinaAlbanianNews.util.GlideImageLoader

/**
 * Holder for an ad lane: the picture of the lane's first item, which opens that item.
 */
class AdLaneHolder private constructor(view: View, private val activity: Activity?) : RecyclerView.ViewHolder(view) {
    private val imageView: ImageView = view.findViewById(R.id.imageView)
    private var item: ContentItem? = null

    companion object {
        /**
         * factory.create and create build the same holder.
         */
        @JvmField
        val factory = AdLaneHolderFactory()

        fun create(view: View, activity: Activity?): AdLaneHolder {
            return AdLaneHolder(view, activity)
        }
    }

    init {
        // Set once; the item is read at click time, so it opens whatever bind set last, and
        // nothing before the first bind.
        imageView.setOnClickListener { item?.let { ContentNavigator.openContent(activity, it) } }
    }

    fun bind(item: ContentItem) {
        this.item = item
        GlideImageLoader.loadUrlImage(item.pic, imageView)
    }

    class AdLaneHolderFactory {
        fun create(view: View, activity: Activity?): AdLaneHolder {
            return AdLaneHolder(view, activity)
        }
    }
}
