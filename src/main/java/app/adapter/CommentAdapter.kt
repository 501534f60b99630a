/*
 * Shows a news item's comments in a RecyclerView, with an optional title and time header row at
 * adapter position 0. setComments loads the list after passing it through
 * DingRecordRepository.markDinged, and setHeader redraws the header row. Tapping a comment sends a
 * like request through ApiClient. A response with status 1 stores a DingRecord, raises the
 * comment's like count, marks it liked and redraws its row. Every lookup between positions and
 * list indices subtracts one while the header is shown.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiClient
import app.api.ResponseCallback
import app.db.dao.DingRecordRepository
import listener.ItemClickListener
import content.Comment
import entity.DingRecord
import response.BaseResponse
import com.TortaRen.ChinaAlbanianNews.R
import ui.holder.CommentViewHolder
import ui.holder.TitleTimeViewHolder

class CommentAdapter(
    private val activity: Activity?,
    private val networkManager: ApiClient,
    private val showHeader: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Comments in display order; items[i] appears at adapter position i + 1 when the header is
     * shown, otherwise at position i.
     */
    private val items: ArrayList<Comment> = ArrayList()
    /**
     * Header strings stay empty until setHeader is called, and the header row binds whatever is
     * stored here.
     */
    private var headerTitle: String = ""
    private var headerTime: String = ""

    private val dingRecordRepository: DingRecordRepository =
        DingRecordRepository()
    private val commentClickListener: ItemClickListener = object :
        ItemClickListener {
        override fun onItemClick(view: View?, adapterPosition: Int) {
            // The header row shifts comment positions by one
            val index = if (showHeader) adapterPosition - 1 else adapterPosition
            // Skips taps whose index falls outside the list, such as a stale position from a row
            // that a reload has removed.
            if (index >= 0 && index < items.size) {
                val comment = items[index]
                networkManager.likeComment(
                    comment.newsId,
                    comment.id, object :ResponseCallback<BaseResponse>{
                        override fun onSuccess(model: BaseResponse?) {
                            // Shows the server's message for every response, whether or not the
                            // like was accepted.
                            Toast.makeText(activity, model?.message, Toast.LENGTH_SHORT)
                                .show()
                            // Only a non-null response with status 1 changes local state; any
                            // other status leaves the comment as it was.
                            if (model != null && model.status == 1) {
                                val dingRecord = DingRecord()
                                // The comment tapped, even if setComments has reloaded the list
                                // in the meantime.
                                dingRecord.newsId = comment.newsId
                                dingRecord.commentId = comment.id
                                dingRecord.userId = comment.authorId
                                dingRecord.time = System.currentTimeMillis()
                                // The record is stored before the counters change, stamped with
                                // the response time in epoch milliseconds.
                                dingRecordRepository.add(dingRecord)
                                // Count and flag are changed on the comment object itself, so the
                                // row only shows them once it is rebound.
                                comment.likeNum = comment.likeNum + 1
                                comment.liked = true
                                // Refreshes the comment's row where it is now, if a reload has
                                // not replaced it; the header row counts in adapter positions.
                                val position = items.indexOf(comment)
                                if (position >= 0) notifyItemChanged(if (showHeader) position + 1 else position)
                            }

                        }

                        // On a network failure the comment is left untouched and only a generic
                        // error toast appears.
                        override fun onFailure(error: Throwable?) {
                            Toast.makeText(
                                activity,
                                R.string.net_error,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                )

            }
        }
    }

    /**
     * Replaces the whole list with what markDinged returns for the new comments, then redraws
     * every row; the header, if shown, stays first.
     */
    fun setComments(list: List<Comment>) {
        items.clear()
        items.addAll(dingRecordRepository.markDinged(list))
        notifyDataSetChanged()
    }

    fun setHeader(title: String, time: String) {
        headerTitle = title
        headerTime = time
        // The header always sits at adapter position 0, so only that row is redrawn.
        notifyItemChanged(0)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        if (viewType == TITLE_TIME) {
            val inflate: View = LayoutInflater.from(parent.context).inflate(
                R.layout.item_comment_head,
                parent, false
            )
            return TitleTimeViewHolder.create(inflate)
        }
        val commentView: View = LayoutInflater.from(parent.context).inflate(
            R.layout.item_comment,
            parent, false
        )
        return CommentViewHolder.create(commentView, commentClickListener)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (holder is TitleTimeViewHolder) {
            holder.bind(headerTitle, headerTime)
            return
        }
        // Example: with the header shown, position 3 binds items[2]; without it, position 3 binds
        // items[3].
        val index = if (showHeader) position - 1 else position
        if (holder is CommentViewHolder) {
            holder.bind(items[index])
        }
    }

    override fun getItemCount(): Int {
        // Example: 5 comments with the header give 6 rows, and an empty list with the header still
        // shows the header row.
        return if (showHeader) items.size + 1 else items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 becomes the header type, and only when showHeader is set.
        return if (position == 0 && showHeader) TITLE_TIME else COMMENT
    }

    companion object {
        private const val TITLE_TIME = 0
        private const val COMMENT = 1
    }
}
