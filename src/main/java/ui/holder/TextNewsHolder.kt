/*
 * Binds a text-only news row with a title, an optional content line and a formatted date. The
 * listener is required here, and init always attaches it to click_view, so every row reports
 * clicks with the adapter position at click time. Holders come from the companion factory.
 */
package ui.holder

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.TortaRen.ChinaAlbanianNews.util.TimeFormatter
import listener.ItemClickListener

class TextNewsHolder(
        view: View,
        onItemClickListener: ItemClickListener
): RecyclerView.ViewHolder(view) {

    val titleView: TextView = view.findViewById(R.id.text_title)
    val infoView: TextView = view.findViewById(R.id.text_info)
    val timeView: TextView = view.findViewById(R.id.text_time)

    companion object {
        @JvmField
        val factory = TextNewsHolderFactory()
    }

    init {
        view.findViewById<View>(R.id.click_view).setOnClickListener {
            onItemClick(onItemClickListener, this, it)
        }
    }

    fun bind( item: ContentItem) {
        titleView.text = item.title
        // Empty or null content hides the info line, so a recycled row does not show the text of
        // an earlier item.
        if (TextUtils.isEmpty(item.content)) {
            infoView.visibility = View.GONE
        } else {
            infoView.visibility = View.VISIBLE
            infoView.text = item.content
        }
        // The date is formatted on every bind, without the emptiness check applied to the content.
        timeView.text = TimeFormatter.formatDate(item.date)
    }

    class TextNewsHolderFactory {
        fun create(view: View, onItemClickListener: ItemClickListener): TextNewsHolder {
            return TextNewsHolder(view, onItemClickListener)
        }
    }

    /**
     * The adapter position is read when the click happens.
     */
    private fun onItemClick(onItemClickListener: ItemClickListener, textNewsHolder: TextNewsHolder, view: View) {
        onItemClickListener.onItemClick(view, textNewsHolder.adapterPosition)
    }
}
