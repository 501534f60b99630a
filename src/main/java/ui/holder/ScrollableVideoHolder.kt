/*
 * Shows one lane: an optional title, a nested list of content items laid out by the lane's row and
 * style, and one inline video player for the selected item. bind chooses a layout manager, builds
 * a fresh SelectableLaneGridAdapter wired to this holder's itemClickListener, selects the first
 * non-live item with a URL and prepares the player for it through playVideo. Tapping an item's
 * title opens that content. Any other tap switches playback to the tapped item, unless it is a
 * live broadcast that has not started yet. isMuted is shared between the sound button and each
 * onPrepared callback. playVideo, releaseVideo and recycle all reset the player before anything
 * else happens.
 */
package ui.holder

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.SelectableLaneGridAdapter
import app.news.UserSettings
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.TortaRen.ChinaAlbanianNews.model.LaneItem
import com.TortaRen.ChinaAlbanianNews.ui.view.CellVideoView
import com.TortaRen.ChinaAlbanianNews.util.ContentNavigator
import com.TortaRen.ChinaAlbanianNews.util.StatisticsUtil
import com.google.firebase.messaging.FirebaseMessaging
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import listener.ItemClickListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The constructor is private, so instances come only from create in the companion.
 */
class ScrollableVideoHolder private constructor(
    view: View,
    private val activity: Activity?,
    private val userSettings: UserSettings,
    private val mediaManager: MediaManager
) : RecyclerView.ViewHolder(view) {

    /**
     * Replaced on every playVideo call; it only changes orientation when the fullscreen button
     * calls resolveByClick.
     */
    private var orientationUtils: OrientationUtils? = null

    val videoView: CellVideoView = itemView.findViewById(R.id.videoView)
    private val titleText: TextView = itemView.findViewById(R.id.text_title)
    private val recyclerView: RecyclerView = itemView.findViewById(R.id.recyclerView)
    private val moreButton: TextView = itemView.findViewById(R.id.button_more)
    private var adapter: SelectableLaneGridAdapter? = null
    /**
     * Holds the full lane list, not the 18-item cut, and click positions index into it; both this
     * and adapter are replaced on every non-empty bind.
     */
    private var items: ArrayList<ContentItem>? = null

    /**
     * One builder is reused for every item; playVideo sets each option again before build, so
     * earlier values are overwritten.
     */
    private val playerBuilder = GSYVideoOptionBuilder()

    /**
     * Starts true, so the first prepared video in this holder is muted.
     */
    private var isMuted = true

    init {
        val constraintLayout = itemView.findViewById<ConstraintLayout>(R.id.click_view)
        // The click view's tag is set once here from layoutPosition, when the holder is built, and
        // is not updated on rebind.
        constraintLayout.tag = layoutPosition
    }

    fun bind(entity: LaneItem) {
        if (TextUtils.isEmpty(entity.title)) {
            titleText.visibility = View.GONE
        } else {
            titleText.visibility = View.VISIBLE
            titleText.text = entity.title
        }

        val manager: LinearLayoutManager
        // Example: row 1 or 2 with style 1 gives a single horizontal list; row 2 with style 0
        // gives a horizontal two-row grid; row 3 with style 3 gives a vertical three-column grid.
        if (entity.row == 2 || entity.row == 1) {
            if (entity.style == 1) {
                manager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
            } else {
                manager = GridLayoutManager(recyclerView.context, entity.row, RecyclerView.HORIZONTAL, false)
            }
        } else {
            // Any style below 1 falls back to two columns, so style 0 with row 3 gives a vertical
            // two-column grid.
            val spanCount = if (entity.style >= 1) entity.style else 2
            manager = GridLayoutManager(recyclerView.context, spanCount, RecyclerView.VERTICAL, false)
        }
        recyclerView.layoutManager = manager

        // An empty lane removes the previous adapter and resets the player.
        if (entity.data.isNotEmpty()) {
            items = entity.data
            // A new adapter on each bind, so the selection from the lane this holder showed before
            // is not carried over.
            adapter = SelectableLaneGridAdapter(entity.style, entity.row, activity, userSettings, mediaManager, itemClickListener)
            recyclerView.adapter = adapter
            var data: List<ContentItem> = entity.data

            // The cap applies only when showDetail is 1. subList is a view of entity.data, so the
            // first 18 positions are the same in both.
            if (entity.showDetail == 1 && data.size > 18) {
                data = data.subList(0, 18)
            }

            adapter?.replaceItems(data)

            // Start with the first non-live item that has a video URL
            var index = 0
            // Example: types [7, 1 with empty url, 1 with url] give index 2. If no item qualifies,
            // index stays 0 and the first item is selected anyway.
            for (j in data.indices) {
                if ((data[j].type != 7) && !TextUtils.isEmpty(data[j].url)) {
                    index = j
                    break
                }
            }
            adapter?.selectedPosition = index
            // Reading from entity.data is the same element as data[index], because the cap only
            // drops items from the end.
            val item = entity.data[index]
            // The player is only prepared here; startPlayLogic is called only in the click path.
            playVideo(item)
        } else {
            recyclerView.adapter = null
            releaseVideo()
        }

        // The more button is hidden on every bind, whatever the lane holds.
        moreButton.visibility = View.GONE
    }

    private fun startFullscreen(player: StandardGSYVideoPlayer) {
        // With no activity there is nothing to attach the fullscreen window to, so the request is
        // skipped.
        if (activity != null) {
            player.startWindowFullscreen(activity, true, true)
        }
    }

    /**
     * Handed to each new adapter in bind; bind runs only after construction, so this property is
     * already set by then.
     */
    private val itemClickListener: ItemClickListener = object : ItemClickListener {
        override fun onItemClick(v: View?, position: Int) {
            if (items != null) {
                val item = items!![position]
                if (item == null) return
                // Views tagged "title" open the content along with the whole lane list instead of
                // changing playback.
                if (v != null && v.tag == "title") {
                    ContentNavigator.openContentWithList(activity, item, items, true)
                } else {
                    val dataPosition = adapter?.selectedPosition ?: return
                    // A tap on the item that is already selected does nothing.
                    if ((dataPosition == position)) return

                    // A live broadcast that has not started yet is not played; the user is subscribed to its topic instead
                    if (item.type == 7) {
                        // startTime is parsed as "yyyy-MM-dd HH:mm:ss". A parse failure is printed
                        // and falls through, so the item is played as if it had started.
                        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                        if (!TextUtils.isEmpty(item.startTime)) {
                            try {
                                val d = sdf.parse(item.startTime)
                                if (d != null) {
                                    val dateNow = Date()
                                    // Example: a start 10 minutes ahead gives a positive number of
                                    // milliseconds, so a toast is shown, the user is subscribed to
                                    // topic "live_" plus the id, and the selection stays
                                    // unchanged; a start at or before now plays normally.
                                    val timeUntilStart = d.time - dateNow.time
                                    if (timeUntilStart > 0) {
                                        val infoToast = R.string.broadcast_not_started
                                        Toast.makeText(activity, infoToast, Toast.LENGTH_SHORT).show()
                                        val topicName = "live_" + item.id
                                        FirebaseMessaging.getInstance().subscribeToTopic(topicName)
                                        return
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                    // The player is rebuilt first and then started; the selection moves
                    // afterwards, and both the new and old rows are refreshed so their highlight
                    // updates.
                    playVideo(item)
                    videoView.startPlayLogic()

                    adapter?.selectedPosition = position
                    adapter?.notifyItemChanged(position)
                    adapter?.notifyItemChanged(dataPosition)
                }
            }
        }
    }

    private fun playVideo(item: ContentItem) {
        // The current player is reset first, so this holder never keeps two playbacks going.
        releaseVideo()
        playerBuilder
            .setIsTouchWiget(false)
            .setUrl(item.url)
            .setVideoTitle(item.title)
            .setCacheWithPlay(false)
            .setPlayTag("VideoViewHolder")
            .setShowFullAnimation(false)
            .setPlayPosition(adapterPosition)
            .setVideoAllCallBack(object : GSYSampleCallBack() {
                // The saved mute choice is applied on each preparation, and the play is logged
                // once the video is ready.
                override fun onPrepared(url: String?, vararg objects: Any?) {
                    super.onPrepared(url, *objects)

                    // isMuted is passed straight through as the mute flag. True means muted, and
                    // that is also the initial state.
                    GSYVideoManager.instance()
                        .setNeedMute(isMuted)
                    StatisticsUtil.logPlayVideo(videoView.context, item)
                }

                override fun onEnterFullscreen(url: String?, vararg objects: Any?) {
                    super.onEnterFullscreen(url, *objects)

                    // In fullscreen, the title shown comes from the first extra object the player
                    // passes to the callback.
                    videoView.getCurrentPlayer().getTitleTextView().setText(objects[0].toString())
                }
            }).build(videoView)

        // A new OrientationUtils on each call, with rotation disabled and not following the system
        // setting.
        orientationUtils = OrientationUtils(activity, videoView)
        orientationUtils?.setEnable(false)
        orientationUtils?.isRotateWithSystem = false
        videoView.setShowShare(true)
        videoView.setVideoTitle(item.title)
        videoView.setVideoId(item.id)
        // The title stays hidden in the inline view; onEnterFullscreen fills it in on the
        // fullscreen player.
        videoView.getCurrentPlayer().getTitleTextView().visibility = View.GONE

        videoView.backButton.visibility = View.GONE
        videoView.fullscreenButton.setOnClickListener { view ->
            onFullscreenClick(view)
        }
        // Uses layoutPosition here, while the builder above was given adapterPosition.
        videoView.playPosition = (layoutPosition)
        videoView.buttonSound.setOnClickListener { view ->
            onSoundClick(view)
        }
        // The cover comes from item.pic, with the placeholder shown until it loads or if it fails.
        videoView.loadCover(item.pic, R.mipmap.placeholder)
    }

    private fun onFullscreenClick(view: View) {
        // Orientation is resolved only when not already fullscreen; the fullscreen request below
        // is made in both cases.
        if (!videoView.isFullscreen) {
            orientationUtils?.resolveByClick()
        }
        startFullscreen(videoView)
    }

    private fun onSoundClick(view: View) {
        // This flips the global player mute. isMuted is kept equal to the new mute flag, so
        // later onPrepared calls reuse the user's choice.
        if (GSYVideoManager.instance().isNeedMute) {
            GSYVideoManager.instance().setNeedMute(false)
            isMuted = false
            videoView.buttonSound.setImageResource(R.mipmap.sound_on)
        } else {
            GSYVideoManager.instance().setNeedMute(true)
            isMuted = true
            videoView.buttonSound.setImageResource(R.mipmap.sound_mute)
        }
    }

    fun releaseVideo() {
        // Called from playVideo before every rebuild, from bind for an empty lane, and from
        // recycle.
        videoView.resetPlayer()
    }

    fun recycle() {
        // Recycling does nothing beyond resetting the player; the adapter and items stay until the
        // next bind.
        releaseVideo()
    }

    companion object {
        private const val TAG = "ScrollableWithVideoViewHolder"

        fun create(
            view: View,
            activity: Activity?,
            tempManager: UserSettings,
            mediaManager: MediaManager
        ): ScrollableVideoHolder {
            // The tempManager argument becomes the userSettings that each lane adapter receives.
            return ScrollableVideoHolder(view, activity, tempManager, mediaManager)
        }
    }
}
