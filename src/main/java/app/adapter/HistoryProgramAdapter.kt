/*
 * Lists past programs. Tapping one converts it with ModelConverter.fromProgramItem and hands the
 * result to MediaManager.playProgram. Each bound row also gets a flag from isCurrentUrl, which
 * checks that row's media URL, so the holder can mark the program that is playing.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import listener.ItemClickListener
import app.news.UserSettings
import cn.tortaren.www.frence.model.ProgramItem
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import com.TortaRen.ChinaAlbanianNews.util.ModelConverter
import ui.holder.HistoryProgramViewHolder

class HistoryProgramAdapter(
    private val activity: Activity?,
    private val tempManager: UserSettings,
    private val mediaManager: MediaManager
) : RecyclerView.Adapter<HistoryProgramViewHolder>() {
    /**
     * Public so callers can read the list; a change made from outside shows on screen only after a
     * notify call.
     */
    val items: ArrayList<ProgramItem> = ArrayList()

    private val itemClickListener: ItemClickListener = object : ItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            mediaManager.playProgram(ModelConverter.fromProgramItem(items[position]))
        }
    }

    /**
     * Clears and then reuses appendItems, so the replacement ends in one full redraw.
     */
    fun replaceItems(list: List<ProgramItem>) {
        items.clear()
        appendItems(list)
    }

    fun appendItems(list: List<ProgramItem>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): HistoryProgramViewHolder {
        val inflate: View = LayoutInflater.from(parent.context).inflate(
            R.layout.item_history_program,
            parent, false
        )
        return HistoryProgramViewHolder.create(inflate, itemClickListener)
    }

    override fun onBindViewHolder(
        holder: HistoryProgramViewHolder,
        position: Int
    ) {
        // The playing flag is computed only at bind time, so rows keep their old highlight until
        // they are rebound after playback changes.
        holder.bind(items[position], mediaManager.isCurrentUrl(items[position].mediaUrl))
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
