/*
 * Shows a lane of content items, each as either a video row or a big-picture row, and opens a
 * tapped item through ContentNavigator. Video holders are released when RecyclerView recycles
 * them.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import listener.ItemClickListener
import com.TortaRen.ChinaAlbanianNews.MainActivity
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.TortaRen.ChinaAlbanianNews.util.ContentNavigator
import ui.holder.BigPicViewHolder
import ui.holder.VideoViewHolder

class VideoLaneAdapter(
    val activity: MainActivity?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items: ArrayList<ContentItem> = arrayListOf()
    /**
     * Passed to every bind, but it is not part of any refresh. Rows bound before a change keep the
     * old value until they are bound again.
     */
    var laneType: Int = 0

    private val clickListener = object : ItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            ContentNavigator.openContent(activity, items[position])
        }
    }

    /**
     * Only video holders get release, and it runs when their row is put aside for reuse.
     * Big-picture holders get no cleanup here.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is VideoViewHolder)
            holder.release()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Follows getItemViewType: 1 inflates the big-picture layout and anything else the video
        // layout. Only the video holder takes the activity.
        return if (viewType == 1) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.lane_big_pic, parent, false)
            BigPicViewHolder.create(view, clickListener)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_lane_video, parent, false)
            VideoViewHolder.create(activity, view, clickListener)
        }
    }

    override fun getItemCount(): Int = items.size

    // Items of type 7 are shown as a big picture, all others as video
    override fun getItemViewType(position: Int): Int {
        return if (items[position].type == 7) {
            1
        } else {
            0
        }
    }

    /**
     * Each holder type has its own bind method, and both take the item and laneType.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VideoViewHolder) {
            holder.bindData(items[position], laneType)
        } else if (holder is BigPicViewHolder) {
            holder.bindItem(items[position], laneType)
        }
    }

    /**
     * Appends and redraws the whole list. setItems clears first, so it replaces the lane instead.
     */
    fun addItems(data: List<ContentItem>) {
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun setItems(data: List<ContentItem>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

}
