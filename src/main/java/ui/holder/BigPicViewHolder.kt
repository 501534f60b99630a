package ui.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.TortaRen.ChinaAlbanianNews.util.GlideImageLoader
import com.TortaRen.ChinaAlbanianNews.util.TimeFormatter
import listener.ItemClickListener

/**
 * Holder for an item shown as a big picture with its title, category and date, and the read and
 * comment counts that the flags allow.
 */
class BigPicViewHolder private constructor(view: View, itemClickListener: ItemClickListener) :
    RecyclerView.ViewHolder(view) {
    private val imageView: ImageView = view.findViewById(R.id.imageView)
    private val titleView: TextView = view.findViewById(R.id.text_title)
    private val categoryView: TextView = view.findViewById(R.id.text_category)
    private val timeView: TextView = view.findViewById(R.id.text_time)
    private val readIcon: ImageView = view.findViewById(R.id.icon_read)
    private val commentIcon: ImageView = view.findViewById(R.id.icon_comment)
    private val readNumView: TextView = view.findViewById(R.id.text_read_number)
    private val commentNumView: TextView = view.findViewById(R.id.text_comment_number)

    companion object {
        // @JvmField makes factory a plain static field for Java callers. It builds holders the
        // same way as create.
        @JvmField
        val factory = BigPicViewHolderFactory()

        fun create(view: View, itemClickListener: ItemClickListener): BigPicViewHolder {
            return BigPicViewHolder(view, itemClickListener)
        }
    }

    init {
        view.findViewById<ConstraintLayout>(R.id.click_view).setOnClickListener {
            // adapterPosition is read at click time, so it follows moves made since binding. It
            // can be RecyclerView.NO_POSITION while the holder is being removed.
            itemClickListener.onItemClick(it, adapterPosition)
        }
    }

    fun bind(item: ContentItem) {
        // Flags of 0 hide both counts.
        bindItem(item, 0)
    }

    fun bind(item: ContentItem, style: Int) {
        bindItem(item, style)
    }

    /**
     * countFlags works as in NewsHolder: bit 0 shows the comment count, a value of 2 or 3 the
     * read count.
     */
    fun bindItem(item: ContentItem, countFlags: Int) {
        titleView.text = item.showTitle()
        // Only a redTitle of exactly 1 turns the title red; any other value keeps the normal
        // colour.
        titleView.setTextColor(ContextCompat.getColor(titleView.context, if (item.redTitle == 1) R.color.red4red else R.color.textColor))
        categoryView.text = item.category
        timeView.text = TimeFormatter.formatDate(item.date)
        GlideImageLoader.loadUrlImage(item.pic, imageView)

        // countFlags shr 1 must be exactly 1. So 2 and 3 show the read count, 5 gives 2 and hides
        // it, and negative flags never show it.
        val showRead = item.readNums > 0 && (countFlags shr 1) == 1
        readIcon.visibility = if (showRead) View.VISIBLE else View.GONE
        readNumView.visibility = if (showRead) View.VISIBLE else View.GONE
        readNumView.text = TimeFormatter.formatCount(item.readNums)
        // Only odd flags show the comment count: 1, 3 and 5 do, 2 does not. Both counts also need
        // a value above zero.
        val showComment = item.commentNums > 0 && (countFlags and 1) == 1
        commentIcon.visibility = if (showComment) View.VISIBLE else View.GONE
        commentNumView.visibility = if (showComment) View.VISIBLE else View.GONE
        commentNumView.text = TimeFormatter.formatCount(item.commentNums)
    }

    class BigPicViewHolderFactory {
        fun create(view: View, itemClickListener: ItemClickListener): BigPicViewHolder {
            return BigPicViewHolder(view, itemClickListener)
        }
    }
}
