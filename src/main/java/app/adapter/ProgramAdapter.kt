/*
 * Shows content items as title rows. replaceItems swaps the whole list and redraws it, and no
 * click listener is passed to the holders.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import ui.holder.TitleHolder

class ProgramAdapter : RecyclerView.Adapter<TitleHolder>() {


    val items: ArrayList<ContentItem> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TitleHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_program, parent, false)
        return TitleHolder.factory.create(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: TitleHolder, position: Int) {
        holder.bindTitle(items[position])
    }


    /**
     * Clears before adding, so an empty list empties the view. The entries are added to items
     * rather than kept as the given list.
     */
    fun replaceItems(list: List<ContentItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

}
