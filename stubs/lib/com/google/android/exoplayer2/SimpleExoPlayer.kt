// Stand-in for ExoPlayer 2's SimpleExoPlayer (not served by any registry here). A player is a
// renderer, so no sound is made: it keeps the player's state instead. prepare() loads the source
// off the main thread (buffering) and then is ready; while playWhenReady is set and it is ready,
// the position advances with the clock, at the playback speed, until the duration is reached
// and playback has ended. A source that cannot be loaded is reported as an error and the player
// goes idle. Listeners hear of every change of playWhenReady or state on the creating thread.
package com.google.android.exoplayer2

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.android.exoplayer2.source.MediaSource
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList

class SimpleExoPlayer private constructor() : Player {

    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        /**
         * The context is ignored here, while the library's builder makes its renderers from it.
         */
        fun build(): SimpleExoPlayer = SimpleExoPlayer()
    }

    private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<Player.EventListener>()
    private val endTask = Runnable { end() }

    /** Counts prepares and stops, so a load finishing late for an older one is dropped. */
    private var generation = 0
    private var speed = 1f

    /** The position at positionTime (SystemClock.elapsedRealtime) */
    private var basePosition = 0L
    private var positionTime = 0L

    var playbackState = Player.STATE_IDLE
        private set

    /** Milliseconds, or C.TIME_UNSET while not known. */
    var duration = C.TIME_UNSET
        private set

    var playWhenReady = false
        set(value) {
            if (field == value) return
            holdPosition()
            field = value
            scheduleEnd()
            notifyState()
        }

    /** The audio volume, from 0 (silent) to 1 (unchanged); kept, as no sound is made. */
    var volume = 1f

    val isPlaying: Boolean
        get() = playWhenReady && playbackState == Player.STATE_READY

    val currentPosition: Long
        get() {
            if (!isPlaying) return basePosition
            val position = basePosition + ((SystemClock.elapsedRealtime() - positionTime) * speed).toLong()
            return if (duration != C.TIME_UNSET) minOf(position, duration) else position
        }

    fun addListener(listener: Player.EventListener) {
        listeners.add(listener)
    }

    fun prepare(mediaSource: MediaSource) {
        val prepared = ++generation
        handler.removeCallbacks(endTask)
        basePosition = 0
        positionTime = SystemClock.elapsedRealtime()
        duration = C.TIME_UNSET
        setState(Player.STATE_BUFFERING)
        // Each prepare loads on a new thread of its own, not on the library's playback thread.
        Thread {
            try {
                val loadedDuration = mediaSource.load()
                handler.post {
                    if (prepared == generation) {
                        duration = loadedDuration
                        positionTime = SystemClock.elapsedRealtime()
                        setState(Player.STATE_READY)
                        scheduleEnd()
                    }
                }
            } catch (e: IOException) {
                handler.post {
                    if (prepared == generation) {
                        val error = ExoPlaybackException(e.message, e)
                        listeners.forEach { it.onPlayerError(error) }
                        setState(Player.STATE_IDLE)
                    }
                }
            }
        }.start()
    }

    fun stop() {
        generation++
        holdPosition()
        handler.removeCallbacks(endTask)
        setState(Player.STATE_IDLE)
    }

    fun release() {
        generation++
        handler.removeCallbacks(endTask)
        listeners.clear()
        playbackState = Player.STATE_IDLE
    }

    fun seekTo(positionMs: Long) {
        val limit = if (duration != C.TIME_UNSET) duration else Long.MAX_VALUE
        basePosition = positionMs.coerceIn(0, limit)
        positionTime = SystemClock.elapsedRealtime()
        // Seeking back from the end makes the player ready again
        if (playbackState == Player.STATE_ENDED && basePosition < limit) setState(Player.STATE_READY)
        scheduleEnd()
    }

    fun setPlaybackParameters(playbackParameters: PlaybackParameters) {
        holdPosition()
        speed = playbackParameters.speed
        scheduleEnd()
    }

    /** Fixes the position reached so far, before the clock stops or changes pace. */
    private fun holdPosition() {
        basePosition = currentPosition
        positionTime = SystemClock.elapsedRealtime()
    }

    private fun scheduleEnd() {
        handler.removeCallbacks(endTask)
        if (isPlaying && duration != C.TIME_UNSET && speed > 0) {
            handler.postDelayed(endTask, ((duration - currentPosition) / speed).toLong())
        }
    }

    private fun end() {
        basePosition = duration
        positionTime = SystemClock.elapsedRealtime()
        setState(Player.STATE_ENDED)
    }

    private fun setState(state: Int) {
        if (playbackState == state) return
        playbackState = state
        notifyState()
    }

    private fun notifyState() {
        listeners.forEach { it.onPlayerStateChanged(playWhenReady, playbackState) }
    }
}
