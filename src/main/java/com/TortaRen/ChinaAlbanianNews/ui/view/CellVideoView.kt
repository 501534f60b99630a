package com.TortaRen.ChinaAlbanianNews.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.util.ContentNavigator
import com.bumptech.glide.Glide
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * The app's video player: the standard player with a cover picture that shows until the video
 * plays, a sound button, and a share button in full screen for the item set by setVideoId and
 * setVideoTitle.
 */
class CellVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    StandardGSYVideoPlayer(context, attrs) {

    private val coverImage = ImageView(context)
    val buttonSound = ImageView(context)
    private val buttonShare = ImageView(context)
    private var showShare = false
    private var videoId = 0
    private var videoTitle = ""

    init {
        coverImage.scaleType = ImageView.ScaleType.CENTER_CROP
        // Index 0 puts the cover beneath the player's own children, so its controls stay on top.
        addView(coverImage, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        buttonSound.setImageResource(R.mipmap.sound_mute)
        // Public: users set what a tap on it does.
        addView(buttonSound, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.START))
        buttonShare.setImageResource(android.R.drawable.ic_menu_share)
        // Stays hidden until updatePlayerState sees full screen with showShare set.
        buttonShare.visibility = View.GONE
        // Reads title and id at tap time, so later setters still count.
        buttonShare.setOnClickListener { ContentNavigator.shareContent(context, videoTitle, videoId) }
        addView(buttonShare, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
    }

    val isFullscreen: Boolean
        get() = isIfCurrentIsFullscreen

    fun isInFullScreen(): Boolean = isIfCurrentIsFullscreen

    fun setShowShare(showShare: Boolean) {
        // Takes effect at the next updatePlayerState.
        this.showShare = showShare
    }

    fun setVideoId(id: Int) {
        videoId = id
    }

    fun setVideoTitle(title: String) {
        videoTitle = title
    }

    fun loadCover(url: String?, @DrawableRes placeholder: Int) {
        coverImage.visibility = View.VISIBLE
        // The placeholder also shows on a failed or null address.
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(coverImage)
    }

    fun loadCoverImage(url: String?, @DrawableRes placeholder: Int) = loadCover(url, placeholder)

    fun hideCover() {
        coverImage.visibility = View.GONE
    }

    /**
     * Shows the cover while no video plays here, and the share button in full screen only.
     */
    fun updatePlayerState() {
        coverImage.visibility =
            if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE) View.GONE else View.VISIBLE
        buttonShare.visibility = if (showShare && isIfCurrentIsFullscreen) View.VISIBLE else View.GONE
    }

    /** Back in the list after full screen: the inline look follows the play state again. */
    fun restoreAfterFullscreen() = updatePlayerState()

    /** Stops this player's video, if it plays one, and shows the cover. */
    fun releasePlayer() {
        // Only the one playing video is ever out of the normal state.
        if (currentState != CURRENT_STATE_NORMAL) GSYVideoManager.releaseAllVideos()
    }

    fun resetPlayer() = releasePlayer()

    /**
     * Every state change re-applies the cover and share visibility.
     */
    override fun onStateChanged() = updatePlayerState()
}
