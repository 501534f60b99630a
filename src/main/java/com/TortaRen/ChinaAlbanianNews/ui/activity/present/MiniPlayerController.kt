/*
 * Drives the mini player card in MainActivity so that it mirrors a shared MediaManager. bindViews
 * must run first to fill the lateinit views and attach this object as the click listener.
 * registerPlaybackCallback then turns progress, track-change and play/pause events into updates of
 * the title, subtitle, artwork, progress bar and play icon. Showing or hiding the card slides it,
 * resumes or pauses the community fragment and updates isExpanded.
 */
package com.TortaRen.ChinaAlbanianNews.ui.activity.present

import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.TortaRen.ChinaAlbanianNews.AppController
import com.TortaRen.ChinaAlbanianNews.MainActivity
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.media.MediaIncident
import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import com.TortaRen.ChinaAlbanianNews.util.DisplayUtil
import com.TortaRen.ChinaAlbanianNews.util.StatisticsUtil
import com.bumptech.glide.Glide
import com.TortaRen.ChinaAlbanianNews.util.TimeFormatter
import app.news.PlayModel
import app.player.MediaCallback

/**
 * A single click listener serves the play button, the close button and the card's click area, and
 * onClick tells them apart by comparing references.
 */
class MiniPlayerController(
    private val mainActivity: MainActivity,
    private val mediaManager: MediaManager) : View.OnClickListener {
    private lateinit var viewPlayer: CardView
    private lateinit var bottomPlayer: ConstraintLayout
    private lateinit var buttonClickView: View
    private lateinit var imageAlbum //专辑图
            : ImageView
    private lateinit var textTitle //标题
            : TextView
    private lateinit var textSubTitle //副标题
            : TextView
    private lateinit var buttonPlay //播放、暂停按钮
            : ImageView
    private lateinit var buttonClose //关闭按钮
            : ImageView
    private lateinit var progressBar //音频进度条
            : ProgressBar
    /**
     * Set to true by showPlayer and to false by hidePlayer. It can also be set from outside,
     * because it is a public var.
     */
    var isExpanded = false

    /**
     * Animates only when the card is visible, so a repeated call does not play the slide again.
     * Playback is paused only if it is running, but the community fragment is always paused and
     * the flag is always cleared.
     */
    fun hidePlayer() {
        val animation = AnimationUtils.loadAnimation(mainActivity, R.anim.slide_down)
        if (viewPlayer.visibility == View.VISIBLE) {
            viewPlayer.visibility = View.GONE
            viewPlayer.startAnimation(animation)
        }
        if (mediaManager.isPlaying) {
            mediaManager.pausePlayback()
        }
        mainActivity.pauseCommunityFragment()
        isExpanded = false
    }

    fun bindViews() {
        viewPlayer = mainActivity.findViewById(R.id.view_player)
        bottomPlayer = mainActivity.findViewById( R.id.bottom_player )
        buttonClickView = mainActivity.findViewById( R.id.bottom_player_click_view )
        buttonClickView.setOnClickListener(this)
        imageAlbum = mainActivity.findViewById<ImageView>(R.id.image_album)
        textTitle = mainActivity.findViewById<TextView>(R.id.text_music_title)
        textSubTitle = mainActivity.findViewById<TextView>(R.id.text_music_subtitle)
        progressBar = mainActivity.findViewById<ProgressBar>(R.id.bottomProgressBar)
        buttonPlay = mainActivity.findViewById<ImageView>(R.id.playButton)
        buttonPlay.setOnClickListener(this)
        buttonClose = mainActivity.findViewById<ImageView>(R.id.closeButton)
        buttonClose.setOnClickListener(this)
    }

    /**
     * Both margin setters change the card's existing params in place. The cast throws
     * ClassCastException if those params are not ConstraintLayout.LayoutParams.
     */
    fun shrinkBottomMargin() {
        val layoutParams = viewPlayer.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.bottomMargin = DisplayUtil.dpToPx(viewPlayer.context, 10f)
    }

    fun expandBottomMargin() {
        val layoutParams = viewPlayer.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.bottomMargin = DisplayUtil.dpToPx(viewPlayer.context, 55f)
    }

    /**
     * Animates only when the card is GONE, so a card that is INVISIBLE is left as it is. It always
     * resumes the community fragment and sets the flag.
     */
    fun showPlayer() {
        val animation = AnimationUtils.loadAnimation(mainActivity, R.anim.slide_up)
        if (viewPlayer.visibility == View.GONE) {
            viewPlayer.visibility = View.VISIBLE
            viewPlayer.startAnimation(animation)
        }
        mainActivity.resumeCommunityFragment()
        isExpanded = true
    }

    override fun onClick(view: View?) {
        if (view == buttonPlay) {
            // Toggles based on the manager's current state, not on which icon is shown; the icon
            // changes later through onIncident.
            if (mediaManager.isPlaying) {
                mediaManager.pausePlayback()
            } else {
                mediaManager.resumePlayback()
            }
        } else if (view == buttonClose) {
            // Pauses before hiding. hidePlayer then sees isPlaying false and skips its own pause.
            mediaManager.pausePlayback()
            hidePlayer()
        } else if (view == buttonClickView) {
            mainActivity.expandBottomSheet()
        }
    }

    /**
     * The callback is removed from the shared MediaManager when the activity is destroyed, so it
     * keeps neither the activity nor its views.
     */
    fun registerPlaybackCallback() {
        val callback = object : MediaCallback {
            // max is set to duration on every tick. The subtitle shows the formatted progress and
            // duration joined by a slash only when the current track has no info text, so tracks
            // with info keep the text set in onModelChanged.
            override fun onProgress(progress: Int, duration: Int) {
                progressBar.progress = progress
                progressBar.max = duration
                val model = mediaManager.currentModel
                // A null model or null info becomes "", which counts as empty, so the
                // elapsed/total time is shown.
                if (TextUtils.isEmpty(model?.info ?: "" )) {
                    textSubTitle.text = String.format("%s/%s", TimeFormatter.format(progress), TimeFormatter.format(duration))
                }
            }

            override fun onModelChanged(model: PlayModel) {
                // 记录日志
                StatisticsUtil.logPlayAudio(mainActivity, model)
                // Runs once per new track, after the statistics call, and replaces title, subtitle
                // and artwork together.
                textTitle.text = model.title
                textSubTitle.text = model.info
                // A null or empty albumPic shows the placeholder image instead of leaving the
                // previous track's artwork in place.
                if (TextUtils.isEmpty(model.albumPic)) {
                    Glide.with(AppController.instance)
                        .load(R.mipmap.placeholder)
                        .into(imageAlbum)
                } else {
                    Glide.with(AppController.instance)
                        .load(model.albumPic)
                        .into(imageAlbum)
                }
            }

            override fun onIncident(type: MediaIncident) {
                // MediaPlay also shows the card, so starting playback from anywhere brings the
                // player up. While the manager is still loading, the stop icon is shown instead of
                // pause. Incident types other than these two are ignored.
                if (type === MediaIncident.MediaPlay) {
                    showPlayer()
                    buttonPlay.setImageResource(if (mediaManager.isLoading) R.mipmap.player_stop else R.mipmap.player_pause)
                } else if (type === MediaIncident.MediaPause) {
                    buttonPlay.setImageResource(R.mipmap.player_play)
                }
            }
        }
        // The callback is registered at once, so events that arrive before the observer is added
        // still update the views.
        mediaManager.registerCallback(callback)
        mainActivity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) mediaManager.removeCallback(callback)
        })
    }

}
