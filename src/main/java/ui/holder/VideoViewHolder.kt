/*
 * Binds one content item to a row with an inline CellVideoView player, plus the title, category,
 * date and optional read and comment counts. Each bind reconfigures the shared option builder and
 * applies it to the player. The callbacks mute playback once it is prepared, log the play, and set
 * the fullscreen title. A new OrientationUtils is made on every bind, and the fullscreen button
 * uses it before calling startFullscreen. Row clicks are wired once in init; release frees the
 * player.
 */
package ui.holder

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.TortaRen.ChinaAlbanianNews.model.LaneItem
import com.TortaRen.ChinaAlbanianNews.ui.view.CellVideoView
import com.TortaRen.ChinaAlbanianNews.util.StatisticsUtil
import com.TortaRen.ChinaAlbanianNews.util.TimeFormatter
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import listener.ItemClickListener

/**
 * ViewHolder for a video list item using CellVideoView.
 */
class VideoViewHolder private constructor(
    private val activity: Activity?,
    itemView: View,
    clickListener: ItemClickListener?
) : RecyclerView.ViewHolder(itemView) {
    private val videoPlayer: CellVideoView = itemView.findViewById(R.id.videoView)
    private val titleText: TextView = itemView.findViewById(R.id.textView)
    private val subText: TextView = itemView.findViewById(R.id.textSubText)
    private val timeText: TextView = itemView.findViewById(R.id.textTime)
    private val readIcon: ImageView = itemView.findViewById(R.id.icon_read)
    private val commentIcon: ImageView = itemView.findViewById(R.id.icon_comment)
    private val readNumber: TextView = itemView.findViewById(R.id.text_read_number)
    private val commentNumber: TextView = itemView.findViewById(R.id.text_comment_number)
    /**
     * One builder lives as long as the holder; each bind overwrites its settings before build
     * applies them to the player.
     */
    private val videoBuilder: GSYVideoOptionBuilder = GSYVideoOptionBuilder()
    /**
     * Replaced on every bind, so the fullscreen button always uses the helper made for the current
     * item.
     */
    private var orientationUtils: OrientationUtils? = null

    init {
        if (clickListener != null) {
            val view = itemView.findViewById<ConstraintLayout>(R.id.click_view)
            // adapterPosition is read when the click happens, not at bind time, so it reflects the
            // row's current place. It is NO_POSITION (-1) once the holder is detached from its
            // adapter.
            view.setOnClickListener { clickListener.onItemClick(itemView, adapterPosition) }
        }
    }

    fun bind(data: ContentItem) {
        // Style 0 clears both style bits, so the read and comment counts stay hidden.
        bindData(data, 0)
    }

    fun bindData(item: ContentItem, style: Int) {
        titleText.text = item.showTitle()
        // Titles flagged with redTitle 1 use the red color; all others use the normal text color.
        titleText.setTextColor(
            ContextCompat.getColor(
                titleText.getContext(),
                if (item.redTitle == 1) R.color.red4red else R.color.textColor
            )
        )
        subText.text = item.category
        timeText.text = TimeFormatter.formatDate(item.date)

        // Touch gestures on the inline player are off. The shared play tag plus this row's
        // position are what the GSY video manager uses to link the running playback to this row.
        videoBuilder
            .setIsTouchWiget(false)
            .setUrl(item.url)
            .setVideoTitle(item.title)
            .setCacheWithPlay(false)
            .setPlayTag(TAG)
            .setShowFullAnimation(false)
            .setPlayPosition(adapterPosition)
            .setVideoAllCallBack(object : GSYSampleCallBack() {
                override fun onPrepared(url: String?, vararg objects: Any?) {
                    super.onPrepared(url, *objects)
                    // Every prepared video starts muted, and the play is logged with the item it
                    // came from.
                    GSYVideoManager.instance().setNeedMute(true)
                    StatisticsUtil.logPlayVideo(videoPlayer.context, item)
                }

                override fun onEnterFullscreen(url: String?, vararg objects: Any?) {
                    super.onEnterFullscreen(url, *objects)

                    // The fullscreen player's title is filled from the first callback argument,
                    // since the inline title view is hidden.
                    videoPlayer
                        .getCurrentPlayer()
                        .getTitleTextView().setText(objects[0].toString())
                }
            }).build(videoPlayer)

        // Automatic and system rotation are both off, so the orientation only changes when the
        // fullscreen button calls resolveByClick.
        orientationUtils = OrientationUtils(activity, videoPlayer)
        if (orientationUtils != null) orientationUtils!!.setEnable(false)
        if (orientationUtils != null) orientationUtils!!.setRotateWithSystem(false)

        videoPlayer.setShowShare(true)
        videoPlayer.setVideoId(item.id)
        videoPlayer.setVideoTitle(item.title)
        // The inline player shows neither its title nor its back button.
        videoPlayer.getCurrentPlayer().getTitleTextView().setVisibility(View.GONE)
        videoPlayer.getBackButton().setVisibility(View.GONE)
        videoPlayer.getFullscreenButton().setOnClickListener { view ->
            if (!videoPlayer.isInFullScreen()) {
                // The orientation is switched by click only when the player is not already
                // fullscreen; startFullscreen runs in either case.
                if (orientationUtils != null) orientationUtils!!.resolveByClick()
            }
            startFullscreen(videoPlayer)
        }
        videoPlayer.loadCover(item.pic, R.mipmap.placeholder)

        // Bit 1 of style gates the read count and bit 0 the comment count, and each count must
        // also be above 0. Style 3 shows both, 2 only reads and 1 only comments. Because the shift
        // is compared with 1, style 6 (shifted to 3) also hides the reads.
        if (item.readNums > 0 && (style shr 1) == 1) {
            readIcon.visibility = View.VISIBLE
            readNumber.visibility = View.VISIBLE
            readNumber.text = TimeFormatter.formatCount(item.readNums)
        } else {
            readIcon.visibility = View.GONE
            readNumber.visibility = View.GONE
        }
        if (item.commentNums > 0 && (style and 1) == 1) {
            commentIcon.visibility = View.VISIBLE
            commentNumber.visibility = View.VISIBLE
            commentNumber.text = TimeFormatter.formatCount(item.commentNums)
        } else {
            commentIcon.visibility = View.GONE
            commentNumber.visibility = View.GONE
        }
    }

    fun bindFromLane(model: LaneItem) {
        if (model.data.size > 0) {
            // Only the lane's first item is shown, through bind, so its counts stay hidden.
            val bean = model.data.get(0) as ContentItem?
            bind(bean!!)
        }
    }

    private fun startFullscreen(player: StandardGSYVideoPlayer) {
        if (activity != null) {
            // With no activity, fullscreen is skipped. Otherwise the player goes fullscreen in the
            // activity's window, hiding the action bar and the status bar.
            player.startWindowFullscreen(activity, true, true)
        }
    }

    fun release() {
        // Frees this row's player, for the holder's owner to call when the row is done with.
        videoPlayer.releasePlayer()
    }

    companion object {
        /**
         * Used as the play tag for every video this holder binds.
         */
        private const val TAG: String = "VideoViewHolder"

        /**
         * This is the only way to build the holder, since the constructor is private; a null
         * clickListener leaves the row without a click handler.
         */
        fun create(activity: Activity?, view: View, clickListener: ItemClickListener?): VideoViewHolder {
            return VideoViewHolder(activity, view, clickListener)
        }
    }
}
