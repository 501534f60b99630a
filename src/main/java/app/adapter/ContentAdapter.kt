/*
 * Shows content items in the big-picture lane layout and passes a tapped item, with the activity,
 * to ContentNavigator.openContent. setItems clears the list and reuses appendItems, so both paths
 * end in one full notifyDataSetChanged. The UserSettings and MediaManager constructor arguments
 * are stored but not read by any method here.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import listener.ItemClickListener
import app.news.UserSettings
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.TortaRen.ChinaAlbanianNews.util.ContentNavigator
import ui.holder.BigPicViewHolder

class ContentAdapter(
    private val activity: Activity?,
    private val tempManager: UserSettings,
    private val mediaManager: MediaManager
) : RecyclerView.Adapter<BigPicViewHolder>() {
    private val items: ArrayList<ContentItem> = ArrayList()

    private val itemClickListener: ItemClickListener = object : ItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            // The adapter position is used directly as the list index.
            ContentNavigator.openContent(activity, items[position])
        }
    }

    /**
     * The list is cleared first and then refilled through appendItems, so a single
     * notifyDataSetChanged covers the whole replacement.
     */
    fun setItems(list: List<ContentItem>) {
        items.clear()
        appendItems(list)
    }

    fun appendItems(list: List<ContentItem>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BigPicViewHolder {
        val inflate: View = LayoutInflater.from(parent.context).inflate(
            R.layout.lane_big_pic,
            parent, false
        )
        return BigPicViewHolder.create(inflate, itemClickListener)
    }

    override fun onBindViewHolder(holder: BigPicViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
