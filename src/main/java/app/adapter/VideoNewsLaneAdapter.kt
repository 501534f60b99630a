/*
 * A RecyclerView adapter that shows a list of LaneItem rows, each drawn by one of several holder
 * kinds. getItemViewType turns each item's ad, style, row and data size into a number from 0 to 5.
 * onCreateViewHolder inflates the layout and builds the holder for that number. onBindViewHolder
 * then picks the bind call by holder class and passes it the item at that position. updateEntities
 * replaces the backing list, and onViewRecycled calls release or recycle on the two video holder
 * kinds.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import com.TortaRen.ChinaAlbanianNews.model.LaneItem
import com.TortaRen.ChinaAlbanianNews.ui.fragment.VideoNewsSubFragment
import ui.holder.AdLaneHolder
import ui.holder.LaneHolder
import ui.holder.BigPicLaneViewHolder
import ui.holder.RecommendPagerViewHolder
import ui.holder.ScrollableVideoHolder
import ui.holder.VideoViewHolder
import app.news.UserSettings
import listener.ItemClickListener

class VideoNewsLaneAdapter(
    val activity: Activity?,
    val fragment: VideoNewsSubFragment,
    val tempManager: UserSettings,
    val mediaManager: MediaManager
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Item count, view type and binding all index into this list, so changing it without a notify
     * call puts positions out of step with the rows on screen.
     */
    val entities: ArrayList<LaneItem> = ArrayList()

    /**
     * Handed only to RecommendPagerViewHolder; a click there asks the fragment to scroll to the
     * reported position.
     */
    val itemClickListener: ItemClickListener = object : ItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            fragment.scrollToPosition(position)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Type 0, and any number other than 1 to 5, falls to the else branch and gets the
        // scrollable-with-video holder.
        when (viewType) {
            1 -> { //宣传模块
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_category_head, viewGroup, false)
                return RecommendPagerViewHolder.create(
                    view, activity, mediaManager, itemClickListener
                )
            }

            2 -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_lane_ad, viewGroup, false)
                return AdLaneHolder.create(view, activity)
            }

            3 -> { //横向标签模块
                val view =
                    LayoutInflater.from(viewGroup.context).inflate(
                        R.layout.item_lane_scrollable,
                        viewGroup,
                        false
                    )
                // Types 3 and 5 inflate the same layout but get different holder classes.
                return LaneHolder.factory.create(view, activity, tempManager, mediaManager)
            }

            4 -> { //banner视频
                val view =
                    LayoutInflater.from(viewGroup.context).inflate(
                        R.layout.item_lane_video,
                        viewGroup,
                        false
                    )
                return VideoViewHolder.create(activity, view, null)
            }

            5 -> { //滚图模块
                val view =
                    LayoutInflater.from(viewGroup.context).inflate(
                        R.layout.item_lane_scrollable,
                        viewGroup,
                        false
                    )
                return BigPicLaneViewHolder.create(view, activity, tempManager, mediaManager)
            }

            else -> {//滚图模块（banner显示视频）
                val view =
                    LayoutInflater.from(viewGroup.context).inflate(
                        R.layout.item_lane_scrollable_with_video,
                        viewGroup,
                        false
                    )
                return ScrollableVideoHolder.create(
                    view,
                    activity,
                    tempManager,
                    mediaManager
                )
            }
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // Only these two holder kinds get a cleanup call; all other holders are recycled without
        // one.
        if (holder is VideoViewHolder) {
            holder.release()
        } else if (holder is ScrollableVideoHolder) {
            holder.recycle()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions outside the list leave the holder unbound instead of throwing.
        if (position < 0 || position >= entities.size) return

        if (holder is ScrollableVideoHolder) {
            holder.bind(entities[position])
        } else if (holder is RecommendPagerViewHolder) {
            // The second argument is true only when showTitle is exactly 1.
            holder.bindLane(entities[position], entities[position].showTitle == 1)

        } else if (holder is AdLaneHolder) {
            // An ad item with an empty data list skips bind, and only its first data entry is ever
            // shown.
            if (entities[position].data.size > 0)
                holder.bind(entities[position].data[0])

        } else if (holder is LaneHolder) {
            holder.bind(entities[position])

        } else if (holder is BigPicLaneViewHolder) {
            holder.bind(entities[position])

        } else if (holder is VideoViewHolder) {
            holder.bindFromLane(entities[position])
        }
    }

    override fun getItemCount(): Int {
        return entities.size
    }

    fun updateEntities(entities: List<LaneItem>) {
        this.entities.clear()
        this.entities.addAll(entities)
        // Redraws every row, since no finer change set is worked out.
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        if (position < entities.size && position >= 0) {
            // Checks run in order and the first match wins. An ad item is 2 whatever its style,
            // and style 0 beats row 3. With style 1 and row 0, one data entry gives 4, but two
            // entries fall through to 0.
            return if (entities[position].ad == 1) 2
            else if (entities[position].style == 0) 3 //横向标签模块
            else if (entities[position].style == 1 && entities[position].row == 0 && entities[position].data.size == 1) 4 // banner视频
            else if (entities[position].row == 3) 5 //滚图模块
            else if (entities[position].style == 1 && entities[position].row == 1) 1 //宣传模块
            else 0 //滚图模块（banner显示视频）
        }
        // Out-of-range positions map to type 0.
        return 0
    }

}
