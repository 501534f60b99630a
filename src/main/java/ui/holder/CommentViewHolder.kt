/*
 * Binds one Comment into a row (avatar, name, text, time, like count and like-state icon) and
 * forwards like-button taps to the given listener. Views are looked up once in the constructor,
 * and bind sets every one of them, so a recycled holder keeps nothing from the previous comment.
 * The click goes through the companion's notifyItemClick, which reads adapterPosition at tap time
 * rather than when the listener is attached.
 */
package ui.holder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.TortaRen.ChinaAlbanianNews.AppController
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.util.TimeFormatter
import com.bumptech.glide.Glide
import content.Comment
import listener.ItemClickListener
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/**
 * Shows one comment. The like button reports its click, with this holder's adapter position, to
 * the listener passed in.
 */
class CommentViewHolder(
    view: View,
    onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(view) {
    /**
     * Resolved once per holder and reused across every bind call.
     */
    val avatarImage: ImageView = itemView.findViewById(R.id.image_avatar)
    val usernameText: TextView = itemView.findViewById(R.id.text_username)
    val contentText: TextView = itemView.findViewById(R.id.text_content)
    val likeNumText: TextView = itemView.findViewById(R.id.text_like_num)
    val timeText: TextView = itemView.findViewById(R.id.text_time)
    val likeButton: ImageView = itemView.findViewById(R.id.button_like)


    init {
        // The position is read when the tap happens, so it follows the holder after reuse;
        // RecyclerView gives NO_POSITION (-1) while the holder has no current adapter position.
        likeButton.setOnClickListener { v -> notifyItemClick(onItemClickListener, this, v) }
    }

    fun bind(item: Comment) {
        contentText.text = item.content
        timeText.text = TimeFormatter.formatTime(item.time)
        usernameText.text = item.username
        likeNumText.text = TimeFormatter.formatCount(item.likeNum)

        // isEmpty is true for both null and "", so either case shows the bundled head image
        // without the rounded-corner transform.
        if (TextUtils.isEmpty(item.avatar)) {
            Glide.with(AppController.instance).load(R.mipmap.head).into(avatarImage)
        } else {
            // Converts the dimension resource to whole pixels for RoundedCorners.
            val commentAvatarRadius = avatarImage.context.resources.getDimensionPixelSize(R.dimen.commentAvatarCornerRadius)
            Glide.with(AppController.instance)
                .load(item.avatar)
                .transform(CenterCrop(), RoundedCorners(commentAvatarRadius))
                .into(avatarImage)
        }

        // Both branches set an icon, so a reused holder never shows the previous comment's like
        // state.
        if (item.liked) {
            likeButton.setImageResource(R.mipmap.liked_red)
        } else {
            likeButton.setImageResource(R.mipmap.like_black)
        }
    }

    companion object {
        fun create(view: View, onItemClickListener: ItemClickListener): CommentViewHolder {
            return CommentViewHolder(view, onItemClickListener)
        }

        private fun notifyItemClick(
            onItemClickListener: ItemClickListener,
            viewHolder: CommentViewHolder,
            v: View?) {
            onItemClickListener.onItemClick(v, viewHolder.adapterPosition)
        }
    }

}
