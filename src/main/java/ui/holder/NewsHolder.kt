/*
 * Binds a news row: a title that is red when flagged, a formatted date, a category, an optional
 * thumbnail, and read and comment counts controlled by a bit mask. Whether a picture is present
 * switches the row between two height resources and between 2 and 4 title lines. A click on the
 * row sends the adapter position, read at click time, to the listener given at construction.
 * Holders come from the companion factory.
 */
package ui.holder

import android.text.TextUtils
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
 * With a null listener, no click handler is set on the row.
 */
class NewsHolder private constructor(view: View, itemClickListener: ItemClickListener?): RecyclerView.ViewHolder(view) {
    val titleView: TextView = view.findViewById(R.id.text_title)
    val timeView: TextView = view.findViewById(R.id.text_time)
    val readIcon: ImageView = view.findViewById(R.id.icon_read)
    val commentIcon: ImageView = view.findViewById(R.id.icon_comment)
    val readNumView: TextView = view.findViewById(R.id.text_read_number)
    val commentNumView: TextView = view.findViewById(R.id.text_comment_number)
    val categoryView: TextView = view.findViewById(R.id.text_category)
    val imageView: ImageView = view.findViewById(R.id.imageView)
    val clickLayout: ConstraintLayout = view.findViewById(R.id.click_view)

    companion object {
        @JvmField
        val factory = NewsHolderFactory()
    }

    init {
        itemClickListener?.let {
            clickLayout.setOnClickListener {
                onItemClick(itemClickListener, this, it)
            }
        }
    }

    fun bind(entity: ContentItem) {
        // Passing 0 as the flags keeps both the read count and the comment count hidden.
        bindWithCounts(entity, 0)
    }

    /**
     * In countFlags, bit 1 enables the read count and bit 0 enables the comment count.
     */
    fun bindWithCounts(entity: ContentItem, countFlags: Int) {
        titleView.text = entity.showTitle()
        // Setting the color in both cases clears a red title left over from a recycled row.
        titleView.setTextColor(ContextCompat.getColor(titleView.context, if (entity.redTitle == 1) R.color.red4red else R.color.textColor))

        if (TextUtils.isEmpty(entity.date)) {
            timeView.visibility = View.GONE
        } else {
            timeView.visibility = View.VISIBLE
            timeView.text = TimeFormatter.formatDate(entity.date)
        }
        categoryView.text = entity.category

        // Without a picture, the row uses newsWithoutImageCellHeight, hides the image and limits
        // the title to 2 lines. With a picture, it uses newsCellHeight and allows 4 lines.
        if (TextUtils.isEmpty(entity.pic)) {
            clickLayout.layoutParams.height = categoryView.context.resources
                    .getDimensionPixelSize(R.dimen.newsWithoutImageCellHeight)
            imageView.visibility = View.GONE
            titleView.maxLines = 2
        } else {
            clickLayout.layoutParams.height = categoryView.context.resources
                    .getDimensionPixelSize(R.dimen.newsCellHeight)
            imageView.visibility = View.VISIBLE
            titleView.maxLines = 4
            GlideImageLoader.loadUrlImage(entity.pic, imageView)
        }
        // The read count needs countFlags shifted right to equal exactly 1, so only flags 2 and 3
        // pass. A flag of 4 shifts to 2 and hides reads. A zero or negative readNums hides the
        // count whatever the flags.
        if (entity.readNums > 0 && (countFlags shr 1) == 1) {
            readIcon.visibility = View.VISIBLE
            readNumView.visibility = View.VISIBLE
            readNumView.text = TimeFormatter.formatCount(entity.readNums)
        } else {
            readIcon.visibility = View.GONE
            readNumView.visibility = View.GONE
        }

        // A flag of 3 shows both counts, 1 shows comments only, and 2 shows reads only; each count
        // must also be above zero.
        if (entity.commentNums > 0 && (countFlags and 1) == 1) {
            commentIcon.visibility = View.VISIBLE
            commentNumView.visibility = View.VISIBLE
            commentNumView.text = TimeFormatter.formatCount(entity.commentNums)
        } else {
            commentIcon.visibility = View.GONE
            commentNumView.visibility = View.GONE
        }
    }

    private fun onItemClick(itemClickListener: ItemClickListener, newsHolder: NewsHolder, view: View) {
        // adapterPosition is read when the click happens. It is RecyclerView.NO_POSITION (-1) when
        // the holder no longer maps to an adapter item.
        itemClickListener.onItemClick(view, newsHolder.adapterPosition)
    }

    class NewsHolderFactory {
        fun create(view: View, itemClickListener: ItemClickListener?): NewsHolder {
            return NewsHolder(view, itemClickListener)
        }
    }
}
