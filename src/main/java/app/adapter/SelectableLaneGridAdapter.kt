/*
 * Lays content items out as lane grid cards and marks the card at selectedPosition as selected.
 * The grid size, activity, settings and click listener are handed to each card holder when it is
 * created.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import listener.ItemClickListener
import app.news.UserSettings
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import ui.holder.LiveCardHolder

class SelectableLaneGridAdapter(
    private val columns: Int,
    private val rows: Int,
    private val activity: Activity?,
    private val tempManager: UserSettings,
    private val mediaManager: MediaManager,
    private val onItemClickListener: ItemClickListener
) : RecyclerView.Adapter<LiveCardHolder>() {
    val items: ArrayList<ContentItem> = arrayListOf()
    /**
     * Setting this does not redraw anything. Cards show the new selection only after the adapter
     * is notified.
     */
    var selectedPosition = 0

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): LiveCardHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.lane_grid_item, viewGroup, false)
        return LiveCardHolder.factory.create(
            view,
            columns,
            rows,
            activity,
            tempManager,
            onItemClickListener
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(laneGridItemViewHolder: LiveCardHolder, position: Int) {
        laneGridItemViewHolder.bindItem(items[position], position == selectedPosition)
    }

    /**
     * Leaves selectedPosition unchanged, so after a shorter list it may point past the end and
     * mark no card.
     */
    fun replaceItems(entities: List<ContentItem>) {
        items.clear()
        items.addAll(entities)
        notifyDataSetChanged()
    }


}
