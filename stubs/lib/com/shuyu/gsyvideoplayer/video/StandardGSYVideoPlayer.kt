// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (GSYVideoPlayer is not served by any
// registry): a plain player view with a title, a back, a start and a full-screen button. It keeps
// the play state (normal, preparing, playing, paused) and tells its callback, its progress
// listener and GSYVideoManager; no video is decoded or drawn, and full screen is only a state of
// this same view.
package com.shuyu.gsyvideoplayer.video

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener

open class StandardGSYVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    companion object {
        const val CURRENT_STATE_NORMAL = 0
        const val CURRENT_STATE_PREPAREING = 1
        const val CURRENT_STATE_PLAYING = 2
        const val CURRENT_STATE_PAUSE = 5

        private const val PROGRESS_PERIOD = 1000
    }

    @JvmField
    val titleTextView: TextView = TextView(context)

    @JvmField
    val backButton: ImageView = ImageView(context)

    @JvmField
    val fullscreenButton: ImageView = ImageView(context)

    /** The player that shows the video: this one, as full screen is shown in place. */
    @JvmField
    val currentPlayer: StandardGSYVideoPlayer = this

    protected val startButton: ImageView = ImageView(context)

    var playTag: String = ""
    var playPosition: Int = -1

    var currentState: Int = CURRENT_STATE_NORMAL
        private set

    var isIfCurrentIsFullscreen = false
        private set

    /** The activity the video shows full screen in. */
    internal var fullscreenActivity: Activity? = null
        private set

    private var url: String = ""
    private var title: String = ""
    private var callBack: GSYSampleCallBack? = null
    private var progressListener: GSYVideoProgressListener? = null
    private var position = 0
    private var inlineTitleVisibility = View.VISIBLE
    private var inlineBackVisibility = View.VISIBLE

    private val handler = Handler(Looper.getMainLooper())
    private val progressTick = object : Runnable {
        override fun run() {
            if (currentState != CURRENT_STATE_PLAYING) return
            position += PROGRESS_PERIOD
            // Percent played, percent buffered and duration stay 0 because nothing is decoded;
            // only the position advances, 1000 ms per tick.
            progressListener?.onProgress(0, 0, position, 0)
            handler.postDelayed(this, PROGRESS_PERIOD.toLong())
        }
    }

    init {
        val top = LinearLayout(context)
        top.gravity = Gravity.CENTER_VERTICAL
        backButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        titleTextView.setTextColor(0xFFFFFFFF.toInt())
        top.addView(backButton)
        top.addView(titleTextView)
        addView(top, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP))
        addView(startButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom)
        addView(fullscreenButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
        setBackgroundColor(0xFF000000.toInt())

        startButton.setOnClickListener {
            when (currentState) {
                CURRENT_STATE_PLAYING -> changeState(CURRENT_STATE_PAUSE)
                CURRENT_STATE_PAUSE -> {
                    changeState(CURRENT_STATE_PLAYING)
                    handler.postDelayed(progressTick, PROGRESS_PERIOD.toLong())
                }
                CURRENT_STATE_NORMAL -> startPlayLogic()
            }
        }
        backButton.setOnClickListener { onBackFullscreen() }
        fullscreenButton.setOnClickListener {
            if (isIfCurrentIsFullscreen) onBackFullscreen() else startWindowFullscreen(context, true, true)
        }
        startButton.setImageResource(android.R.drawable.ic_media_play)
    }

    fun getTitleTextView(): TextView = titleTextView

    fun getBackButton(): ImageView = backButton

    fun getFullscreenButton(): ImageView = fullscreenButton

    fun getCurrentPlayer(): StandardGSYVideoPlayer = currentPlayer

    /** Takes a video from GSYVideoOptionBuilder; a video that played here stops. */
    internal fun setUp(
        url: String, title: String, playTag: String, playPosition: Int,
        callBack: GSYSampleCallBack?, progressListener: GSYVideoProgressListener?
    ) {
        if (GSYVideoManager.instance().current === this) GSYVideoManager.releaseAllVideos()
        this.url = url
        this.title = title
        this.playTag = playTag
        this.playPosition = playPosition
        this.callBack = callBack
        this.progressListener = progressListener
        titleTextView.text = title
    }

    /** Starts the video: it prepares, then plays, and any other playing video stops. */
    fun startPlayLogic() {
        GSYVideoManager.instance().setCurrent(this)
        position = 0
        changeState(CURRENT_STATE_PREPAREING)
        callBack?.onStartPrepared(url, title, this)
        // Playing begins on the next main-loop turn with no real preparing; a release before then
        // keeps it from playing.
        handler.post {
            if (currentState == CURRENT_STATE_PREPAREING) {
                changeState(CURRENT_STATE_PLAYING)
                callBack?.onPrepared(url, title, this)
                handler.postDelayed(progressTick, PROGRESS_PERIOD.toLong())
            }
        }
    }

    /** Back to the cover, as before the video started. GSYVideoManager calls it on release. */
    internal fun releaseToNormal() {
        handler.removeCallbacks(progressTick)
        position = 0
        if (isIfCurrentIsFullscreen) onBackFullscreen()
        changeState(CURRENT_STATE_NORMAL)
    }

    /** Shows the video full screen in the activity that context is; the title and back show. */
    fun startWindowFullscreen(context: Context, actionBar: Boolean, statusBar: Boolean): StandardGSYVideoPlayer {
        if (isIfCurrentIsFullscreen) return this
        isIfCurrentIsFullscreen = true
        fullscreenActivity = context as? Activity
        inlineTitleVisibility = titleTextView.visibility
        inlineBackVisibility = backButton.visibility
        titleTextView.visibility = View.VISIBLE
        backButton.visibility = View.VISIBLE
        onStateChanged()
        callBack?.onEnterFullscreen(url, title, this)
        // Returns this same view. GSYVideoPlayer instead returns a new full-screen player added to
        // the window.
        return this
    }

    /** Leaves full screen; the title and back show as they did before. */
    fun onBackFullscreen() {
        if (!isIfCurrentIsFullscreen) return
        isIfCurrentIsFullscreen = false
        fullscreenActivity = null
        titleTextView.visibility = inlineTitleVisibility
        backButton.visibility = inlineBackVisibility
        onStateChanged()
        callBack?.onQuitFullscreen(url, title, this)
    }

    /** No frame is decoded, so the video's size is unknown and it counts as landscape. */
    fun isVerticalVideo(): Boolean = false

    private fun changeState(state: Int) {
        currentState = state
        startButton.setImageResource(
            if (state == CURRENT_STATE_PLAYING) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
        )
        onStateChanged()
    }

    /** Called after every change of the play state and on entering and leaving full screen. */
    protected open fun onStateChanged() {}
}
