/*
 * Turns content items into swipeable pages: each item gets an inflated view_recommend page with
 * its title and an image loaded by GlideImageLoader. The pages go into a new ViewPagerAdapter, and
 * a LinePageIndicator is attached and reset to the first page. bindLane builds the pages from a
 * lane and shows or hides the header from showHeader. bindItems builds pages from a plain list and
 * always hides the header. A tap on an image reports a 1-based position to the ItemClickListener.
 */
package ui.holder

import app.adapter.ViewPagerAdapter
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.TortaRen.ChinaAlbanianNews.model.LaneItem
import com.TortaRen.ChinaAlbanianNews.ui.view.LinePageIndicator
import com.TortaRen.ChinaAlbanianNews.util.GlideImageLoader
import listener.ItemClickListener

class RecommendPagerViewHolder private constructor(
    itemView: View,
    private val activity: Activity?,
    private val mediaManager: MediaManager,
    private val clickListener: ItemClickListener
) : RecyclerView.ViewHolder(itemView) {

    private val viewPager: ViewPager = itemView.findViewById(R.id.viewPager)
    private val titleText: TextView = itemView.findViewById(R.id.text_title)
    private val divider: View = itemView.findViewById(R.id.divide)
    private val indicator: LinePageIndicator = itemView.findViewById(R.id.indicator)
    private val titleLayout: LinearLayout = itemView.findViewById(R.id.view_title)
    private val moreButton: TextView = itemView.findViewById(R.id.button_more)

    fun bindLane(entity: LaneItem, showHeader: Boolean) {
        // An empty lane returns at once, so a recycled holder keeps whatever pages and header it
        // had before.
        if (entity.data.isEmpty()) {
            return
        }

        val data: List<ContentItem> = entity.data
        // The cap applies only when the lane has a detail screen. With 15 items and showDetail 0,
        // all 15 become pages; with showDetail 1, only the first 12 do.
        val items = if (data.size > 12 && entity.showDetail == 1) {
            data.subList(0, 12)
        } else {
            data
        }

        val viewList = mutableListOf<View>()
        for (i in items.indices) {
            val view = LayoutInflater.from(viewPager.context).inflate(
                R.layout.view_recommend, viewPager, false
            )
            view.findViewById<TextView>(R.id.textView).text = items[i].title
            val imageView = view.findViewById<ImageView>(R.id.imageView)
            GlideImageLoader.loadUrlImage(items[i].pic, imageView)
            // The tag holds the page's 0-based index.
            view.tag = i
            imageView.setOnClickListener {
                // The index is shifted by one, so the first page reports position 1.
                clickListener.onItemClick(it, i + 1)
            }
            viewList.add(view)
        }

        // A limit of size minus 1 keeps every page alive off screen; 5 items give 4. With one item
        // the value is 0, which ViewPager raises to its minimum of 1.
        viewPager.offscreenPageLimit = items.size - 1
        // A new adapter per bind replaces the pages of any earlier lane.
        val adapter = ViewPagerAdapter(viewList)
        viewPager.adapter = adapter

        // Only when the header is shown do the title and the "more" button change; otherwise the
        // whole title layout and the divider are hidden.
        if (showHeader) {
            titleLayout.visibility = View.VISIBLE
            divider.visibility = View.VISIBLE
            titleText.text = entity.title
            if (entity.showDetail == 1) {
                moreButton.visibility = View.VISIBLE
                moreButton.setOnClickListener {
                }
            } else {
                moreButton.visibility = View.GONE
            }
        } else {
            titleLayout.visibility = View.GONE
            divider.visibility = View.GONE
        }
        // The indicator is linked only after the pager has its new adapter, then moved back to the
        // first page.
        indicator.setViewPager(viewPager)
        indicator.setCurrentItem(0)
    }

    /**
     * Builds pages the same way as bindLane, but keeps every item, with no 12-item cap, and always
     * hides the header.
     */
    fun bindItems(items: List<ContentItem>) {
        if (items.isEmpty()) return
        val viewList = mutableListOf<View>()
        for (i in items.indices) {
            val view = LayoutInflater.from(viewPager.context).inflate(
                R.layout.view_recommend, viewPager, false
            )
            view.findViewById<TextView>(R.id.textView).text = items[i].title
            val imageView = view.findViewById<ImageView>(R.id.imageView)
            GlideImageLoader.loadUrlImage(items[i].pic, imageView)
            view.tag = i
            imageView.setOnClickListener {
                clickListener.onItemClick(it, i + 1)
            }
            viewList.add(view)
        }
        viewPager.offscreenPageLimit = items.size - 1
        val adapter = ViewPagerAdapter(viewList)
        viewPager.adapter = adapter
        titleLayout.visibility = View.GONE
        divider.visibility = View.GONE
        indicator.setViewPager(viewPager)
        indicator.setCurrentItem(0)
    }

    companion object {
        /**
         * This is the only way to build the holder, since the constructor is private.
         */
        fun create(
            view: View,
            activity: Activity?,
            mediaManager: MediaManager,
            onItemClickListener: ItemClickListener
        ): RecommendPagerViewHolder {
            return RecommendPagerViewHolder(view, activity, mediaManager, onItemClickListener)
        }
    }
}
