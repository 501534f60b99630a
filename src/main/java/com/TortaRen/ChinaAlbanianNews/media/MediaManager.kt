package com.TortaRen.ChinaAlbanianNews.media

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import app.news.PlayModel
import app.player.MediaCallback
import app.player.ServiceBinderApi
import com.TortaRen.ChinaAlbanianNews.AppController
import com.TortaRen.ChinaAlbanianNews.service.AudioService

/**
 * The app's one audio player (a Koin single): binds AudioService, holds the playlist, and hands
 * the service's single listener on to every registered callback. Requests made before the
 * service is bound wait and run, in order, once it is.
 */
class MediaManager {

    private val callbacks = ArrayList<MediaCallback>()
    /**
     * Actions asked for while unbound; run in order on connection, then cleared.
     */
    private val pending = ArrayList<(AudioService) -> Unit>()
    private val playlist = ArrayList<PlayModel>()
    /**
     * Position of currentModel in playlist. It keeps its old value when load rejects a position.
     */
    private var index = 0
    private var service: AudioService? = null

    /**
     * The item loaded last, or null before anything was played.
     */
    var currentModel: PlayModel? = null
        private set

    val isPlaying: Boolean
        get() = service?.isPlaying() ?: false

    /**
     * True while the loaded item is not yet ready to play.
     */
    val isLoading: Boolean
        get() = currentModel != null && service?.isPrepared() != true

    private val serviceListener = object : MediaCallback {
        override fun onIncident(type: MediaIncident) {
            // A copy, so a callback may add or remove callbacks while being told without breaking
            // the loop.
            ArrayList(callbacks).forEach { it.onIncident(type) }
            // A finished item moves the playlist on
            if (type == MediaIncident.MediaFinish && hasNext()) {
                playNext()
            }
        }

        override fun onProgress(progress: Int, duration: Int) {
            ArrayList(callbacks).forEach { it.onProgress(progress, duration) }
        }

        override fun onModelChanged(model: PlayModel) {
            ArrayList(callbacks).forEach { it.onModelChanged(model) }
        }
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // Only AudioService's own binder can be used
            val audioService = (binder as? ServiceBinderApi)?.getService() ?: return
            // Set before pending runs, so events from queued playback already reach the callbacks.
            audioService.listener = serviceListener
            service = audioService
            // Runs in the order asked, e.g. playMedia before startPlayback.
            pending.forEach { it(audioService) }
            pending.clear()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Until the service connects again, new requests queue in pending.
            service = null
        }
    }

    init {
        val context = AppController.instance
        // Bound once on the application context; this class never unbinds.
        context.bindService(Intent(context, AudioService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    private fun withService(action: (AudioService) -> Unit) {
        val audioService = service
        if (audioService != null) action(audioService) else pending.add(action)
    }

    fun addCallback(callback: MediaCallback) {
        // Duplicates are ignored, so a callback hears each event once.
        if (!callbacks.contains(callback)) callbacks.add(callback)
    }

    fun addListener(callback: MediaCallback) = addCallback(callback)

    fun registerCallback(callback: MediaCallback) = addCallback(callback)

    fun setMediaCallback(callback: MediaCallback) = addCallback(callback)

    fun removeCallback(callback: MediaCallback) {
        callbacks.remove(callback)
    }

    fun removeListener(callback: MediaCallback) = removeCallback(callback)

    /**
     * Plays one item on its own.
     */
    fun play(model: PlayModel) {
        playPlaylist(listOf(model), 0)
        resumePlayback()
    }

    fun playAudio(model: PlayModel) = play(model)

    fun playProgram(model: PlayModel) = play(model)

    /**
     * Makes the list the playlist and loads the item at position; resumePlayback starts it.
     */
    fun playPlaylist(list: List<PlayModel>, position: Int) {
        playlist.clear()
        playlist.addAll(list)
        load(position)
    }

    private fun load(position: Int) {
        // An out-of-range position, or an empty list, loads nothing. The playlist is still
        // replaced, and currentModel keeps the old item.
        if (position !in playlist.indices) return
        index = position
        val model = playlist[position]
        currentModel = model
        withService { it.playMedia(model) }
    }

    /**
     * E.g. size 3: index 1 gives true, index 2 false; an empty list gives false.
     */
    fun hasNext(): Boolean = index < playlist.size - 1

    fun hasPrevious(): Boolean = index > 0

    fun playNext() {
        if (hasNext()) {
            load(index + 1)
            resumePlayback()
        }
    }

    fun playPrevious() {
        if (hasPrevious()) {
            load(index - 1)
            resumePlayback()
        }
    }

    fun resumePlayback() {
        // Nothing to start before anything was loaded.
        if (currentModel != null) withService { it.startPlayback() }
    }

    fun pausePlayback() {
        withService { it.pausePlayback() }
    }

    fun togglePlayPause() {
        // isPlaying is false while unbound, so a toggle then queues a start.
        if (isPlaying) pausePlayback() else resumePlayback()
    }

    /**
     * Position in milliseconds.
     */
    fun seekTo(position: Int) {
        withService { it.seekTo(position) }
    }

    fun getCurrentUrl(): String? = currentModel?.url

    fun isCurrentUrl(url: String): Boolean = currentModel?.url == url
}
