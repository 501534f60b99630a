/*
 * Runs audio playback in a bound service that relays player events to one MediaCallback listener
 * and drives a once-per-second progress loop on a Handler. Clients bind, take the service from
 * LocalBinder, set listener, then call playMedia and startPlayback. The loop stops on
 * pausePlayback or onDestroy. Each player error posts a prepare 100 ms later and opens a 400 ms
 * window that isSeekAllowed reads. Progress and retry share one Handler, but progress uses message
 * 0 and retry a posted Runnable, so removing one never cancels the other.
 */
package com.TortaRen.ChinaAlbanianNews.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.SystemClock
import app.news.PlayModel
import app.player.ExoMediaPlayer
import app.player.MediaCallback
import app.player.MediaPlayerApi
import app.player.PlayerCallbacks
import app.player.ServiceBinderApi
import com.TortaRen.ChinaAlbanianNews.media.MediaIncident
import java.lang.ref.WeakReference
import java.util.Calendar

class AudioService : Service() {

    inner class LocalBinder : Binder(), ServiceBinderApi {
        override fun getService(): AudioService {
            return this@AudioService
        }
    }

    private val binder = LocalBinder()

    /**
     * Forwards each player callback as a MediaIncident. onReady clears any pending retry and
     * onError queues one, so repeated errors keep retrying until the player reports ready.
     */
    private val playerListener = object : PlayerCallbacks {

        override fun onReady(playWhenReady: Boolean) {
            listener?.onIncident(MediaIncident.MediaPrepared)
            cancelRetry()
        }

        override fun onError(message: String) {
            listener?.onIncident(MediaIncident.MediaError)
            scheduleRetry()
        }

        override fun onEnded() {
            listener?.onIncident(MediaIncident.MediaFinish)
        }

        override fun onBuffering(active: Boolean) {
            listener?.onIncident(if (active) MediaIncident.BufferingStart else MediaIncident.BufferingEnd)
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean) {
            listener?.onIncident(if (playWhenReady) MediaIncident.MediaPlay else MediaIncident.MediaPause)
        }
    }

    var listener: MediaCallback? = null
    var playModel: PlayModel? = null
    var playCount = 0
    private val retryPrepareTask = RetryPrepareTask()

    private var delayActive = false
    /**
     * Uptime deadline set by the first error of a retry cycle. Later errors in the same cycle do
     * not push it out.
     */
    private var delayUntilMs = 0L
    private val delayMillis = 400L
    private val intervalMillis = 100L

    private lateinit var mediaPlayer: MediaPlayerApi

    private lateinit var progressHandle: ServiceProgressHandler

    private fun initMediaPlayer() {
        mediaPlayer = ExoMediaPlayer(this)
        mediaPlayer.setMediaEventListener(playerListener)
    }

    fun pausePlayback() {
        mediaPlayer.pause()
        progressHandle.removeMessages(0)
    }

    fun isPrepared() = mediaPlayer.isPrepared()

    override fun onCreate() {
        super.onCreate()
        initMediaPlayer()
        progressHandle = ServiceProgressHandler(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer.release()
        progressHandle.removeMessages(0)
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    fun startPlayback() {
        mediaPlayer.play()
        // Starts the one-second progress loop; a loop already running is replaced, not doubled.
        progressHandle.removeMessages(0)
        progressHandle.sendEmptyMessageDelayed(0, 1000L)
    }

    /**
     * ServiceProgressHandler calls this for message 0, and it re-posts that message, so the loop
     * runs until message 0 is removed.
     */
    fun updateProgress() {
        playCount++
        if (mediaPlayer.isHls()) {
            // LivePlayback
            val current = Calendar.getInstance()
            val currentTime = current.time
            // For an HLS stream, progress is the time since the top of the current hour out of
            // 3600 seconds. At 14:25:30 the difference is 1,530,000 ms, reported as 1530. The
            // millisecond field stays the same in both times, so the difference is whole seconds.
            current.set(Calendar.MINUTE, 0)
            current.set(Calendar.SECOND, 0)
            val hourStart = current.time
            val time = currentTime.time - hourStart.time
            listener?.onProgress((time / 1000).toInt(), 3600)
        } else {
            // Progressive
            listener?.run {
                onProgress(mediaPlayer.getCurrentPosition() / 1000, mediaPlayer.getDuration() / 1000)
            }
        }
        progressHandle.sendEmptyMessageDelayed(0, 1000L)
    }

    fun cancelRetry() {
        delayActive = false
        delayUntilMs = 0L
        progressHandle.removeCallbacks(retryPrepareTask)
    }

    /**
     * Example: an error at uptime 10000 sets the deadline to 10400. A second error at 10150 keeps
     * 10400 and only re-posts the retry 100 ms later, replacing any retry still pending.
     */
    fun scheduleRetry() {
        if (!delayActive) {
            delayActive = true
            delayUntilMs = SystemClock.uptimeMillis() + delayMillis
        }
        progressHandle.removeCallbacks(retryPrepareTask)
        progressHandle.postDelayed(retryPrepareTask, intervalMillis)
    }

    inner class RetryPrepareTask: Runnable {

        override fun run() {
            mediaPlayer.prepare()
        }
    }

    /**
     * Resets playCount, loads the URL, then notifies. The listener sees onModelChanged before the
     * playModel field is updated.
     */
    fun playMedia(playModel: PlayModel) {
        playCount = 0
        mediaPlayer.load(playModel.url)
        listener?.run {
            onIncident(MediaIncident.MediaUpdate)
            onModelChanged(playModel)
        }
        this.playModel = playModel
    }

    fun setReferer(referer: String) {
        mediaPlayer.setReferer(referer)
    }

    /**
     * True when no retry cycle is active, or before its deadline. Once the 400 ms window passes it
     * stays false until onReady calls cancelRetry.
     */
    fun isSeekAllowed(): Boolean = !delayActive || SystemClock.uptimeMillis() < delayUntilMs

    fun seekTo(position: Int) {
        mediaPlayer.seekTo(position)
    }

    // enforce call update
    fun notifyPlayModelChanged(playModel: PlayModel) {
        listener?.run {
            onIncident(MediaIncident.MediaUpdate)
            onModelChanged(playModel)
        }
        this.playModel = playModel
    }

    fun setVolume(volume: Float) {
        mediaPlayer.setVolume(volume)
    }

    fun getCurrentPosition(): Int = mediaPlayer.getCurrentPosition()

    fun getSource(): String = mediaPlayer.getUrl()

    fun isPlaying(): Boolean = mediaPlayer.isPlaying()

    fun isLive(): Boolean = mediaPlayer.isHls()

    /**
     * Handler() with no looper binds to the creating thread, here onCreate on the main thread. The
     * WeakReference lets the service be collected while a delayed message is still queued.
     */
    class ServiceProgressHandler(audioPlayerService: AudioService): Handler() {

        private val serviceRef = WeakReference(audioPlayerService)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            serviceRef.get()?.updateProgress()
        }
    }
}
