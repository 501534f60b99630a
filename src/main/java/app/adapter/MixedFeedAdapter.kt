/*
 * Shows a news feed that may begin with one header row for a set of top items, followed by
 * ContentItem rows whose layout depends on the item. When topData is non-empty, position 0 is the
 * header and every later position maps to dataSource at position minus one; when topData is empty,
 * positions map straight through. getItemViewType picks a type from the heavy, url and type
 * fields, and onCreateViewHolder builds the matching holder. onBindViewHolder dispatches on holder
 * class. replaceData resets both lists, while appendData only extends the feed.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.TortaRen.ChinaAlbanianNews.R
import app.news.UserSettings
import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.TortaRen.ChinaAlbanianNews.model.LaneItem
import ui.holder.BigPicViewHolder
import ui.holder.LaneViewHolder
import ui.holder.NewsHolder
import ui.holder.RecommendViewHolder
import ui.holder.VideoViewHolder
import com.TortaRen.ChinaAlbanianNews.util.ContentNavigator
import listener.ItemClickListener

class MixedFeedAdapter(
        private val activity: Activity?,
        private val mediaManager: MediaManager,
        private val tempManager: UserSettings
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Items for the header row; any non-empty content shifts every feed position by one.
     */
    private val topData = ArrayList<ContentItem>()
    /**
     * Main feed items, always indexed after subtracting the header offset.
     */
    private val dataSource = ArrayList<ContentItem>()
    /**
    Display style passed to the bound holders. */
    var style: Int=0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The header branch needs all three conditions; otherwise the holder falls through to the
        // feed branches below.
        if (topData.size > 0 && position == 0 && holder is RecommendViewHolder) {
            holder.bindList(topData)
        } else {
            if (holder is NewsHolder)
                holder.bindWithCounts(dataSource[position - (if (topData.size > 0) 1 else 0)], style)
            else if (holder is VideoViewHolder) {
                holder.bindData(dataSource[position - (if (topData.size > 0) 1 else 0)], style)
            }else if(holder is BigPicViewHolder){
                holder.bind(dataSource[position - (if (topData.size > 0) 1 else 0)], style)
            }
            else if(holder is LaneViewHolder){
                // Items of type 4 reach the lane holder, so their fields are copied into a new
                // LaneItem. ad is forced to 0 and showDetail to 1. data is copied only when the
                // item's data is non-null, otherwise the LaneItem keeps its own default.
                val data = dataSource[position - (if (topData.size > 0) 1 else 0)]
                val laneItem = LaneItem().apply {
                    ad = 0
                    row = data.row
                    style = data.style
                    showTitle = data.showTitle
                    showDetail = 1
                    data.data?.let { this.data = it }
                    id = data.id
                    title = data.title
                }
                holder.bind(laneItem)
            }
        }
    }

    private val clickListener = object: ItemClickListener{
        override fun onItemClick(view: View?, position: Int) {
            // The header offset is applied and the resulting index is checked against dataSource,
            // so a tap on the header row or at a stale position opens nothing. For example, with a
            // header and 5 feed items, position 0 maps to -1 and is ignored.
            if(position-(if(topData.size>0) 1 else 0) >= 0 && position-( if(topData.size>0) 1 else 0)<dataSource.size)
                ContentNavigator.openContent(activity, dataSource[position-(if (topData.size > 0) 1 else 0)])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // These codes differ from LaneAdapter's: here 2 is a big picture, 3 a video, 4 a lane, and
        // anything else a plain news row.
        return when (viewType) {
            1 -> {
                val view =
                        LayoutInflater.from(parent.context).inflate(R.layout.item_category_head, parent, false)
                RecommendViewHolder.create(view, activity, mediaManager)

            }
            3 -> {
                val layout =
                        LayoutInflater.from(parent.context).inflate(R.layout.item_lane_video, parent, false)
                VideoViewHolder.create(activity, layout, null)
            }
            2 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.lane_big_pic, parent, false)
                // Big-picture and news holders share the position-based click listener; the other
                // holder types are created without it.
                BigPicViewHolder.factory.create(view, clickListener)
            }
            4 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_lane_scrollable, parent, false)
                LaneViewHolder.create(view, activity, tempManager, mediaManager)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.lane_news, parent, false)
                NewsHolder.factory.create(view, clickListener)
            }
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if(holder is VideoViewHolder)
            holder.release()
    }

    fun appendData(data: List<ContentItem>){
        // itemCount already counts the header row, so the insert starts right after the last
        // existing row. For example, a header plus 10 items gives oldSize 11, and the new items
        // are reported from adapter position 11.
        val oldSize = itemCount
        dataSource.addAll(data)
        notifyItemRangeInserted(oldSize, data.size)
    }

    fun replaceData(topData: List<ContentItem>?, data: List<ContentItem>) {
        this.topData.clear()
        topData?.let { this.topData.addAll(it) }
        dataSource.clear()
        dataSource.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Heavy items become a video (3) when the url contains mp4 or mov in all-lower or all-upper
     * case, and a big picture (2) otherwise, so a url with .Mp4 falls to 2. Non-heavy items of
     * type 7 also get 2, type 4 gets 4, and everything else gets 0.
     */
    override fun getItemViewType(position: Int): Int {
        return if (topData.size > 0 && position == 0) {
            1
        } else if (dataSource[position - (if (topData.size > 0) 1 else 0)].heavy == 1) {
            if (dataSource[position - (if (topData.size > 0) 1 else 0)].url.contains("mp4") ||
                dataSource[position - (if (topData.size > 0) 1 else 0)].url.contains("mov") ||
                dataSource[position - (if (topData.size > 0) 1 else 0)].url.contains("MP4") ||
                dataSource[position - (if (topData.size > 0) 1 else 0)].url.contains("MOV"))
                3
            else 2
        }else if(dataSource[position - (if (topData.size > 0) 1 else 0)].type == 7){
            2
        }else if(dataSource[position - (if (topData.size > 0) 1 else 0)].type == 4){
            4
        }else 0
    }

    override fun getItemCount(): Int {
        // One extra row is counted for the header whenever topData is non-empty.
        return dataSource.size + if (topData.size > 0) 1 else 0
    }
}
