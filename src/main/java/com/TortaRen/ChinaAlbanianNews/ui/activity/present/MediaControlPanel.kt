/*
 * Drives a media player's control panel. bindViews looks up the panel's views inside a given root,
 * wires the click and seek listeners, and then registers a callback with the MediaManager. Taps
 * flow out to MediaManager (pause, resume, skip, seek) or to the activity (collapse the bottom
 * sheet). Player events flow back through the callback to update the time labels, seek bar,
 * artwork, skip-button states, play icon and buffering spinner. The seek bar listener and the
 * progress callback share the seeking flag, and bindViews must run before any click or callback
 * because every view field is lateinit.
 */
package com.TortaRen.ChinaAlbanianNews.ui.activity.present

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import app.news.PlayModel
import app.player.MediaCallback
import com.TortaRen.ChinaAlbanianNews.util.TimeFormatter
import com.TortaRen.ChinaAlbanianNews.AppController
import com.TortaRen.ChinaAlbanianNews.MainActivity
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.media.MediaIncident
import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import com.bumptech.glide.Glide

class MediaControlPanel(private val mainActivity: MainActivity, private val mediaManager: MediaManager) :
    View.OnClickListener {

    lateinit var buttonClose: ImageView
    lateinit var imageAlbum: ImageView
    lateinit var textTitle: TextView
    lateinit var textInfo: TextView
    lateinit var textPlayTime: TextView
    lateinit var textDuration: TextView
    lateinit var progressBar: SeekBar
    lateinit var loadingTip: ProgressBar
    lateinit var buttonPrevious: ImageView
    lateinit var buttonPlay: ImageView
    lateinit var buttonNext: ImageView
    /**
     * True while the user drags the seek bar, so onProgress skips its updates and player ticks
     * don't pull the thumb away from the finger.
     */
    private var seeking = false
    fun bindViews(view: View) {
        buttonClose = view.findViewById(R.id.buttonClose)
        buttonClose.setOnClickListener(this)
        imageAlbum = view.findViewById(R.id.imageAlbum)
        textTitle = view.findViewById(R.id.textTitle)
        textInfo = view.findViewById(R.id.textSubTitle)
        textPlayTime = view.findViewById(R.id.textProgress)
        textDuration = view.findViewById(R.id.textDuration)
        progressBar = view.findViewById(R.id.seekBar)
        loadingTip = view.findViewById(R.id.progressBarBuffering)
        buttonPrevious = view.findViewById(R.id.buttonPrevious)
        buttonPrevious.setOnClickListener(this)
        buttonPlay = view.findViewById(R.id.buttonPlay)
        buttonPlay.setOnClickListener(this)
        buttonNext = view.findViewById(R.id.buttonNext)
        buttonNext.setOnClickListener(this)
        // Both skip buttons start disabled until the first onModelChanged reports whether a
        // neighbouring item exists.
        buttonPrevious.isEnabled = false
        buttonNext.isEnabled = false

        progressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seeking = false
                seekBar?.let {
                    // The seek is sent only on release, with the bar position multiplied by 1000;
                    // a thumb released at 90 asks for position 90000.
                    mediaManager.seekTo(seekBar.progress * 1000)
                }
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Runs for user drags and for programmatic updates alike, so the elapsed-time
                // label follows the thumb during a drag even while onProgress is paused.
                textPlayTime.text = TimeFormatter.format(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seeking = true
            }

        })
        // The callback is registered last, after all views are assigned, so no callback finds an
        // unset lateinit field.
        bindPlayerCallbacks()
    }

    override fun onClick(view: View?) {
        when (view) {
            buttonClose -> {
                mainActivity.collapseBottomSheet()
            }
            buttonPlay -> {
                // Toggles on the manager's current state; the icon changes later in onIncident,
                // not here.
                if (mediaManager.isPlaying) {
                    mediaManager.pausePlayback()
                } else {
                    mediaManager.resumePlayback()
                }
            }
            buttonNext -> {
                mediaManager.playNext()
            }
            buttonPrevious -> {
                mediaManager.playPrevious()
            }
        }
    }

    private fun bindPlayerCallbacks() {
        mediaManager.setMediaCallback(object : MediaCallback {
            override fun onProgress(progress: Int, duration: Int) {
                // Each tick sets both the bar's value and its max, and the two labels format these
                // same raw values.
                if (!seeking) {
                    progressBar.progress = progress
                    progressBar.max = duration
                    textPlayTime.text = TimeFormatter.format(progress)
                    textDuration.text = TimeFormatter.format(duration)
                }
            }

            override fun onModelChanged(model: PlayModel) {
                // A null or empty album picture falls back to the bundled placeholder image.
                if (TextUtils.isEmpty(model.albumPic)) {
                    Glide.with(AppController.instance).load(R.mipmap.placeholder).into(imageAlbum)
                } else {
                    Glide.with(AppController.instance).load(model.albumPic).into(imageAlbum)
                }

                // A skip button with no neighbouring item in its direction is both disabled and
                // dimmed to 0.4 alpha.
                if (mediaManager.hasNext()) {
                    buttonNext.isEnabled = true
                    buttonNext.alpha = 1f
                } else {
                    buttonNext.isEnabled = false
                    buttonNext.alpha = 0.4f
                }
                if (mediaManager.hasPrevious()) {
                    buttonPrevious.isEnabled = true
                    buttonPrevious.alpha = 1f
                } else {
                    buttonPrevious.isEnabled = false
                    buttonPrevious.alpha = 0.4f
                }


                textTitle.text = model.title
                textInfo.text = model.info

                buttonNext.isEnabled = mediaManager.hasNext()
                buttonPrevious.isEnabled = mediaManager.hasPrevious()
            }

            override fun onIncident(type: MediaIncident) {
                when (type) {
                    MediaIncident.MediaPause -> {
                        buttonPlay.setImageResource(R.mipmap.play_black)
                    }
                    MediaIncident.MediaPlay -> {
                        // A play event that arrives while the manager is still loading shows the
                        // stop icon; otherwise it shows the pause icon.
                        buttonPlay.setImageResource(if (mediaManager.isLoading) R.mipmap.stop_black else R.mipmap.pause_black)
                    }
                    // The spinner is visible only between BufferingStart and BufferingEnd; every
                    // other incident type is ignored.
                    MediaIncident.BufferingStart -> {
                        loadingTip.visibility = View.VISIBLE
                    }
                    MediaIncident.BufferingEnd -> {
                        loadingTip.visibility = View.GONE
                    }
                    else -> {}
                }
            }
        })
    }
}
