package ui.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.tortaren.www.frence.model.ProgramItem
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.util.TimeFormatter
import listener.ItemClickListener

/**
 * A programme of a column: title and day; the one the player has now is marked.
 */
class HistoryProgramViewHolder(view: View, onItemClickListener: ItemClickListener) : RecyclerView.ViewHolder(view) {

    private val titleText: TextView = view.findViewById(R.id.text_title)
    private val timeText: TextView = view.findViewById(R.id.text_time)
    private val playTipImage: ImageView = view.findViewById(R.id.image_play_tip)

    init {
        view.findViewById<View>(R.id.click_view).setOnClickListener {
            // The position is read when the click happens, not at bind time, so it stays right
            // after the list shifts.
            onItemClickListener.onItemClick(it, adapterPosition)
        }
    }

    fun bind(item: ProgramItem, isCurrent: Boolean) {
        titleText.text = item.title
        timeText.text = TimeFormatter.formatDate(item.time)
        // Colour and tip are both set on every bind, so a recycled row never keeps an earlier
        // row's mark.
        titleText.setTextColor(ContextCompat.getColor(titleText.context, if (isCurrent) R.color.colorPrimary else R.color.textColor))
        playTipImage.visibility = if (isCurrent) View.VISIBLE else View.GONE
    }

    companion object {
        fun create(view: View, onItemClickListener: ItemClickListener): HistoryProgramViewHolder {
            return HistoryProgramViewHolder(view, onItemClickListener)
        }
    }
}
