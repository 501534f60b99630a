/*
 * Turns a list of LaneItem records into RecyclerView rows, picking a layout and holder for each
 * item from its ad, style, row and data-size fields. setEntities replaces the whole list and
 * redraws everything. getItemViewType then maps each position to a type code, and
 * onCreateViewHolder inflates the layout and holder for that code. onBindViewHolder routes each
 * item to a bind method by checking the holder's class, and video holders are released when
 * RecyclerView recycles them.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.TortaRen.ChinaAlbanianNews.R
import app.news.UserSettings
import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import com.TortaRen.ChinaAlbanianNews.model.LaneItem
import ui.holder.AdLaneHolder
import ui.holder.LaneHolder
import ui.holder.LaneViewHolder
import ui.holder.BigPicLaneViewHolder
import ui.holder.RecommendViewHolder
import ui.holder.VideoViewHolder

/*
 * Adapter for lanes of several view types, chosen in getItemViewType:
 * 1: recommend head (style 1, row 1)
 * 2: ad lane (ad == 1)
 * 3: scrollable lane (style 0)
 * 4: video (style 1, row 0, exactly one item)
 * 5: second lane layout (row 3)
 * 0: default lane
 * */
class LaneAdapter(private val activity: Activity?, private val tempManager: UserSettings, private val mediaManager: MediaManager) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Owned by the adapter and filled only by copying in setEntities, so adding to or removing
     * from the caller's list afterwards does not change what is shown.
     */
    private val entities = ArrayList<LaneItem>()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions outside the list bind nothing, leaving the holder's views as they were.
        if (position >= 0 && position < entities.size) {
            // Dispatch goes by the holder's runtime class rather than by the view type, so each
            // branch calls the bind variant that particular holder exposes.
            if (holder is LaneViewHolder)
                holder.bind(entities[position])
            else if (holder is RecommendViewHolder)
                // The second argument is true only when showTitle equals exactly 1.
                holder.bind(entities[position], entities[position].showTitle == 1)
            else if(holder is AdLaneHolder){//only support data[0]
                // An ad lane whose data list is empty is left unbound instead of indexing data[0].
                if(entities[position].data.size>0){
                    holder.bind(entities[position].data[0])
                }
            }else if(holder is LaneHolder){
                holder.bind(entities[position])
            }else if(holder is BigPicLaneViewHolder){
                holder.bind(entities[position])
            }else if(holder is VideoViewHolder){
                holder.bindFromLane(entities[position])
            }
        }
    }

    /**
     * Types 3, 5 and the default share the item_lane_scrollable layout but get different holder
     * classes; unknown codes fall to the default lane holder.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(viewGroup.context)
                        .inflate(R.layout.item_category_head, viewGroup, false)
                RecommendViewHolder.create(view, activity, mediaManager)

            }
            2 -> {
                val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_lane_ad, viewGroup, false)
                AdLaneHolder.factory.create(view, activity)
            }
            3 -> {
                val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_lane_scrollable, viewGroup, false)
                LaneHolder.factory.create(view, activity, tempManager, mediaManager)
            }
            4 -> {
                val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_lane_video, viewGroup, false)
                // Unlike the other lane holders, the video holder is built without the
                // UserSettings and MediaManager instances.
                VideoViewHolder.create(activity, view, null)
            }
            5 -> {
                val view =
                        LayoutInflater.from(viewGroup.context)
                                .inflate(R.layout.item_lane_scrollable, viewGroup, false)
                BigPicLaneViewHolder.create(view, activity, tempManager, mediaManager)
            }
            else -> {
                val view =
                        LayoutInflater.from(viewGroup.context)
                                .inflate(R.layout.item_lane_scrollable, viewGroup, false)
                LaneViewHolder.create(view, activity, tempManager, mediaManager)
            }
        }
    }

    /**
     * Runs the superclass handling first, then calls release on video holders only; holders of
     * every other type are recycled with no extra cleanup.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if(holder is VideoViewHolder)
            holder.release()
    }

    fun setEntities(entities: List<LaneItem>) {
        this.entities.clear()
        this.entities.addAll(entities)
        // A full change notice is sent because the new list may differ from the old one at any
        // position.
        notifyDataSetChanged()
    }

    /**
     * Checks run in a fixed order and the first match wins, so ad outranks style and style 0
     * outranks row. For example, an item with ad 0, style 0 and row 3 gets 3, not 5. An item with
     * style 1, row 0 and two data items misses the video check, fails row 3 and row 1, and ends as
     * 0. Out-of-range positions also give 0.
     */
    override fun getItemViewType(position: Int): Int {
        return if (entities.size <= position || position < 0) 0 else if (entities[position].ad == 1) 2 else if (entities[position].style == 0) 3
         else if (entities[position].style == 1 && entities[position].row==0 && entities[position].data.size==1)
            4//a single item in row 0 is shown as a video
        else if (entities[position].row==3) 5
        else if (entities[position].style==1 && entities[position].row==1)
            1
        else 0
    }

    override fun getItemCount(): Int {
        return entities.size
    }
}
