/*
 * Fills a community post card from a CommunityItem: avatar, cover image, title, author name and
 * the like, read and comment counts. It also reports taps on the card with the holder's adapter
 * position. bind picks the cover by scanning filePaths, shows a play tip when any path looks like
 * a video, and uses a placeholder when the list is null or empty. Each count is hidden together
 * with its icon when it is zero or below. Every branch sets visibility explicitly, so a reused
 * card carries nothing over from its previous item.
 */
package ui.holder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.TortaRen.ChinaAlbanianNews.AppController
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.model.CommunityItem
import com.TortaRen.ChinaAlbanianNews.util.GlideImageLoader
import com.TortaRen.ChinaAlbanianNews.util.TimeFormatter
import com.bumptech.glide.Glide
import listener.ItemClickListener

/**
 * Shows one community post card. A tap on the card reports the holder's adapter position to
 * clickListener.
 */
class PostViewHolder (
    val rootView: View,
    private val clickListener: ItemClickListener
) : RecyclerView.ViewHolder(rootView) {

    /**
     * Looked up once in the constructor; bind only writes to these.
     */
    val postImage: ImageView = itemView.findViewById(R.id.image_post)
    val contentText: TextView = itemView.findViewById(R.id.text_content)
    val avatarImage: ImageView = itemView.findViewById(R.id.image_avatar)
    val nicknameText: TextView = itemView.findViewById(R.id.text_nickname)
    val playTipImage: ImageView = itemView.findViewById(R.id.image_play_tip)
    val likeNumText: TextView = itemView.findViewById(R.id.text_like_num)
    val likeIcon: ImageView = itemView.findViewById(R.id.image_like_icon)
    val readNumText: TextView = itemView.findViewById(R.id.text_read_num)
    val readIcon: ImageView = itemView.findViewById(R.id.image_read_icon)
    val commentNumText: TextView = itemView.findViewById(R.id.text_comment_num)
    val commentIcon: ImageView = itemView.findViewById(R.id.image_comment_icon)

    init {
        // Only the click_view card gets a listener, so taps elsewhere in itemView are not
        // reported.
        val cardView = itemView.findViewById<CardView>(R.id.click_view)
        cardView.setOnClickListener { view ->
            onCardClick(this@PostViewHolder, view)
        }
    }

    fun bind(item: CommunityItem) {
        if (TextUtils.isEmpty(item.userAvatar)) {
            Glide.with(AppController.instance)
                .load(R.mipmap.head).into(avatarImage)
        } else {
            // The isEmpty check has already excluded null and "", so let here only unwraps the
            // nullable type for the loader.
            item.userAvatar?.let { GlideImageLoader.loadUrlImageCenterCrop(it, avatarImage) }
        }

        val paths = item.filePaths
        // Reset first because a reused holder may still show the tip, and the empty and null
        // branches below never touch it.
        playTipImage.visibility = View.GONE
        if (paths != null) {
            if(paths.isNotEmpty()) {
                // The cover is the last non-video file; any video file shows the play tip
                var showTip = false
                var path = ""
                // Example: ["a.jpg", "b.mp4", "c.png"] gives path "c.png" and showTip true, so the
                // last non-video file wins. Matching is a substring test on four spellings only,
                // so "mp4" anywhere in the path counts as video.
                for (p in paths) {
                    if (p.contains("mp4") || p.contains("MP4")
                        || p.contains("MOV") || p.contains("mov")) {
                        showTip = true
                    } else {
                        path = p
                    }
                }

                GlideImageLoader.loadUrlImage(path, postImage)
                if (showTip) {
                    playTipImage.visibility = View.VISIBLE
                } else {
                    playTipImage.visibility = View.GONE
                }
            } else {
                // A list that is present but empty gets the same placeholder as a missing list.
                GlideImageLoader.loadResImage(R.mipmap.placeholder, postImage)
            }
        } else {
            GlideImageLoader.loadResImage(R.mipmap.placeholder, postImage)
        }

        contentText.setText(item.title)
        nicknameText.setText(item.userName)

        // A count of zero or below hides both the number and its icon. Example: likeNum 0 leaves
        // only the read and comment rows, if those are positive.
        if (item.likeNum > 0) {
            likeNumText.visibility = View.VISIBLE
            likeIcon.visibility = View.VISIBLE
            // formatCount turns the raw number into display text; bind does no formatting of its
            // own.
            likeNumText.setText(TimeFormatter.formatCount(item.likeNum))
        } else {
            likeNumText.visibility = View.GONE
            likeIcon.visibility = View.GONE
        }

        // The read count row is driven by the hot field.
        if (item.hot > 0) {
            readNumText.visibility = View.VISIBLE
            readIcon.visibility = View.VISIBLE
            readNumText.setText(TimeFormatter.formatCount(item.hot))
        } else {
            readNumText.visibility = View.GONE
            readIcon.visibility = View.GONE
        }

        // Same show/hide rule as the like and read rows, applied to commentsNum.
        if (item.commentsNum > 0) {
            commentNumText.visibility = View.VISIBLE
            commentIcon.visibility = View.VISIBLE
            commentNumText.setText(TimeFormatter.formatCount(item.commentsNum))
        } else {
            commentNumText.visibility = View.GONE
            commentIcon.visibility = View.GONE
        }
    }

    companion object {
        fun create(view: View, onItemClickListener: ItemClickListener): PostViewHolder {
            return PostViewHolder(view, onItemClickListener)
        }

        /**
         * Takes the holder explicitly because the companion has no instance of its own; the
         * position is resolved at click time.
         */
        private fun onCardClick(viewHolder: PostViewHolder, v: View?) {
            viewHolder.clickListener.onItemClick(v, viewHolder.adapterPosition)
        }
    }
}
