/*
 * Shows ContentItem entries as plain news rows and opens the tapped entry through
 * ContentNavigator. replaceEntities swaps the list and appendEntities adds to its end; both send a
 * full data-change notice.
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
import ui.holder.NewsHolder
import com.TortaRen.ChinaAlbanianNews.util.ContentNavigator
import listener.ItemClickListener

class NewsAdapter(private val activity: Activity?, private val tempManager: UserSettings, private val mediaManager: MediaManager): RecyclerView.Adapter<NewsHolder>(){
    private val entities: MutableList<ContentItem> = ArrayList()

    /**
     * One listener serves every holder and resolves the tapped item from the position it is given,
     * so that position must index the current entities list.
     */
    private val clickListener = object: ItemClickListener{
        override fun onItemClick(view: View?, position: Int) {
            ContentNavigator.openContent(activity, entities[position])
        }
    }
    override fun onBindViewHolder(holder: NewsHolder, position: Int) {
        holder.bind(entities[position])
    }

    /**
     * There is only one layout and one holder type, so viewType is never consulted.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.lane_news, parent, false)
        return NewsHolder.factory.create(view, clickListener)
    }

    override fun getItemCount() = entities.size

    /**
     * New items go after the existing ones, and a full change notice is sent even though only the
     * tail grew.
     */
    fun appendEntities(moreItems: List<ContentItem>){
        entities.addAll(moreItems)
        notifyDataSetChanged()
    }
    fun replaceEntities(items: List<ContentItem>){
        entities.clear()
        entities.addAll(items)
        notifyDataSetChanged()
    }
}
