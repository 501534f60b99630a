/*
 * Shows a flat list of ContentItem cards in a grid, each drawn by a LiveCardHolder built with the
 * column count and spacing passed in. setEntities copies the items in and redraws everything. A
 * tap on a card goes through the adapter's shared click listener, which opens that item via
 * ContentNavigator.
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
import ui.holder.LiveCardHolder
import com.TortaRen.ChinaAlbanianNews.util.ContentNavigator
import listener.ItemClickListener

/**
 * columnCount and spacing are handed unchanged to every LiveCardHolder this adapter creates.
 */
class LaneGridAdapter(private val columnCount: Int, private val spacing: Int,
                      private val activity: Activity?,
                      private val tempManager: UserSettings,
                      private val mediaManager: MediaManager) : RecyclerView.Adapter<LiveCardHolder>() {

    private val entities = ArrayList<ContentItem>()

    /**
     * One listener instance is shared by every holder. It looks the item up by the position the
     * holder reports, so that position must index the current entities list.
     */
    private val clickListener = object : ItemClickListener{
        override fun onItemClick(view: View?, position: Int) {
            // The trailing null and true arguments are the same for every item opened from this
            // grid.
            ContentNavigator.openContentWithList(activity, entities[position], null, true)
        }
    }

    fun setEntities(items: List<ContentItem>){
        entities.clear()
        entities.addAll(items)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: LiveCardHolder, position: Int) {
        // Binds by index with no range check; the positions RecyclerView passes are bounded by
        // getItemCount.
        holder.bind(entities[position])
    }

    /**
     * This adapter has only one view type.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): LiveCardHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.lane_grid_item, viewGroup, false)
        return LiveCardHolder.factory.create(view, columnCount, spacing, activity, tempManager,
                clickListener)
    }

    override fun getItemCount() = entities.size

}
