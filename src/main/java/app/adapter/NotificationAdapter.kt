/*
 * Lists content items as notification text rows and opens the tapped item through
 * ContentNavigator. Rows come from entities, which addEntities appends to and replaceEntities
 * rebuilds. Both redraw the whole list.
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
import ui.holder.TextNewsHolder

class NotificationAdapter(
    val activity: Activity?,
    val tempManager: UserSettings,
    private val mediaManager: MediaManager
) : RecyclerView.Adapter<TextNewsHolder>() {

    val entities: ArrayList<ContentItem> = ArrayList()

    /**
     * One listener is shared by every holder and reads entities only at click time, so the clicked
     * position must index the current list.
     */
    private val clickListener = object : ItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            ContentNavigator.openContent(activity, entities[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextNewsHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)

        return TextNewsHolder.factory.create(view, clickListener)
    }

    override fun onBindViewHolder(holder: TextNewsHolder, position: Int) {
        holder.bind(entities[position])
    }

    /**
     * Appends, for example for a next page. Duplicates are not filtered, so the same item passed
     * twice shows twice.
     */
    fun addEntities(list: List<ContentItem>) {
        entities.addAll(list)
        notifyDataSetChanged()
    }

    fun replaceEntities(list: List<ContentItem>) {
        entities.clear()
        entities.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = entities.size
}
