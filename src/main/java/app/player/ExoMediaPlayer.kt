/*
 * Wraps an ExoPlayer instance behind MediaPlayerApi: it turns a URL into an HLS or progressive
 * media source and translates player events into PlayerCallbacks calls. load records the URL, sets
 * the preparing flag and builds the source, and prepare then hands that source to the player. The
 * listener registered in init reads preparing, hasError and the last seen state to choose between
 * onReady, onBuffering, onEnded and onError. A MediaSessionCompat created during construction
 * mirrors the play/pause state and sends media-button and transport commands back to the same
 * player. release frees both the player and the session.
 */
package app.player

import android.content.Context
import android.net.Uri
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util

class ExoMediaPlayer(private val context:
                     Context) : MediaPlayerApi {

    companion object {
        const val TAG = "EjaniPlayer"
    }

    /**
     * Built once in init and shared by the listener, the API methods and the session callback;
     * release() does not recreate it.
     */
    private val player: SimpleExoPlayer
    /**
     * Assigned by initMediaSession at the end of init, so both lateinit fields are set once
     * construction finishes.
     */
    private lateinit var mediaSession: MediaSessionCompat
    private lateinit var stateBuilder: PlaybackStateCompat.Builder

    override fun getUrl(): String {
        return mUrl
    }

    /**
     * Last URL passed to load, empty until then; it is appended to every error message.
     */
    private var mUrl: String = ""
    private var mediaSource: MediaSource? = null
    private var mediaEventListener: PlayerCallbacks? =
            null
    /**
     * Last playback state seen by the listener, starting at 0; the state-specific dispatch below
     * runs only when a new state differs from this one.
     */
    private var state: Int = 0
    private var autoPlay = true
    private var hasError = false
    /**
     * True from load until the first READY after it, or until an error.
     */
    private var preparing = false
    private var hls = false
    private var local = false
    /**
     * Read whenever a data source is created, so a value from setReferer applies to requests made
     * after the call.
     */
    private var referer = "CMGFM"

    init {
        player = SimpleExoPlayer.Builder(context).build()
        player.addListener(object : Player.EventListener {

            override fun onPlayerStateChanged(
                    playWhenReady: Boolean,
                    playbackState: Int
            ) {
                mediaEventListener?.onPlayWhenReadyChanged(playWhenReady)
                // The session's state tells a media button's play/pause toggle which way to go
                mediaSession.setPlaybackState(stateBuilder.setState(
                        if (playWhenReady) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED,
                        player.currentPosition, 1f).build())
                // A change of playWhenReady alone, with the same playback state, reaches only
                // onPlayWhenReadyChanged and the session update above.
                if (mediaEventListener != null && state != playbackState) {
                    mediaEventListener?.onBuffering(playbackState == Player.STATE_BUFFERING)
                    when (playbackState) {
                        Player.STATE_IDLE -> {
                            // Stop, error, idle
                        }

                        Player.STATE_BUFFERING -> {
                            // Buffering
                            mediaEventListener?.onBuffering(true)
                        }

                        Player.STATE_READY -> {
                            // Ready
                            hasError = false
                            // On the first READY after load, onReady(true) is reported only if
                            // playback is already running; otherwise only buffering is cleared and
                            // the method returns early, skipping the error check at the end.
                            if (preparing) {// In case it is prepared
                                preparing = false
                                if (this@ExoMediaPlayer.isPlaying()) {
                                    mediaEventListener?.onReady(true)
                                } else {
                                    mediaEventListener?.onBuffering(false)
                                    return
                                }
                            } else {
                                // Any later READY, for example after buffering following a seek,
                                // reports onReady(false).
                                mediaEventListener?.onReady(false)
                            }
                            mediaEventListener?.onBuffering(false)
                            if (autoPlay) {
                                autoPlay = false
                            }
                        }
                        Player.STATE_ENDED -> {
                            // End
                            mediaEventListener?.onEnded()
                            autoPlay = true
                        }
                        else -> {
                        }
                    }
                }
                // Stored after dispatch so that the comparison above always sees the previous
                // state.
                state = playbackState
                // A move into or repeat of IDLE is reported as an error only after a failure, not
                // when stop() caused it.
                if (state == Player.STATE_IDLE && hasError && mediaEventListener != null) {
                    mediaEventListener?.onError("Poor Network, URL：" + mUrl)
                }
            }

            // Sets hasError so that the following IDLE state also reports an error, and clears
            // preparing so a later READY is not treated as the first one.
            override fun onPlayerError(error: ExoPlaybackException) {
                hasError = true
                preparing = false
                autoPlay = false
                if (mediaEventListener != null) {
                    mediaEventListener?.onError(error.message
                                                        + ",URL:"
                                                        + mUrl)
                }
            }
        })
        initMediaSession()
    }

    /**
     * Called by the HLS factory for each data type; only media requests (C.DATA_TYPE_MEDIA) get
     * the Referer header, and other requests such as playlists are sent without it.
     */
    private fun createDataSource(type: Int): DataSource {
        val dataSource =
                DefaultHttpDataSource(Util.getUserAgent(context, "CMG"))
        if (type == C.DATA_TYPE_MEDIA) {
            dataSource.setRequestProperty("Referer", referer)
        }
        return dataSource
    }

    override fun isHls(): Boolean {
        return hls
    }

    /**
     * Releases the player and the session; the wrapper cannot be used again afterwards.
     */
    override fun release() {
        player.release()
        mediaSession.release()
    }

    override fun isLocal(): Boolean {
        return local
    }

    override fun isPrepared(): Boolean {
        return player.playbackState == Player.STATE_READY
    }

    override fun getCurrentPosition(): Int {
        return player.currentPosition.toInt()
    }

    /**
     * An unknown duration (C.TIME_UNSET, e.g. a live stream or before preparation) is -1.
     */
    override fun getDuration(): Int {
        return if (player.duration == C.TIME_UNSET) -1 else player.duration.toInt()
    }

    override fun isPlaying(): Boolean {
        return player.isPlaying
    }

    override fun play() {
        player.playWhenReady = true
    }

    override fun pause() {
        player.playWhenReady = false
    }

    override fun stop() {
        player.stop()
    }

    private fun initMediaSession() {
        mediaSession = MediaSessionCompat(context, TAG)
        // Enable callbacks from MediaButtons and TransportControls
        mediaSession.setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
        )
        mediaSession.setMediaButtonReceiver(null)
        // Set an initial PlaybackState with ACTION_PLAY, so media buttons can start the player
        stateBuilder = PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
                        PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_FAST_FORWARD or
                        PlaybackStateCompat.ACTION_REWIND)
        // Only actions are set here; the player's listener publishes the play state as it changes.
        mediaSession.setPlaybackState(stateBuilder.build())
        // MediaSessionCallback has methods that handle callbacks from a media controller
        mediaSession.setCallback(MediaSessionCallback())
        // Set the session active
        mediaSession.isActive = true
    }

    /**
     * The previous source is stopped only if it is currently playing. Any URL containing "m3u8",
     * for example "…/index.m3u8?token=1", is treated as HLS.
     */
    override fun load(playUrl: String) {
        // Stop the previous one
        if (isPlaying()) {
            stop()
        }
        mUrl = playUrl
        preparing = true
        mediaSource = if (playUrl.contains("m3u8")) {
            hls = true
            HlsMediaSource.Factory { dataType: Int ->
                createDataSource(
                        dataType
                )
            }
                    .setAllowChunklessPreparation(true)
                    .createMediaSource(Uri.parse(mUrl))
        } else {
            // Any URL without a leading "http" (which also covers https), for example
            // "/sdcard/a.mp3", counts as local.
            local = !playUrl.startsWith("http")
            hls = false
            val userAgent = Util.getUserAgent(context, "cmgfm")
            // Allow redirects between http and https
            val dataSourceFactory = DefaultHttpDataSourceFactory(
                    userAgent, null, 8000, 8000,
                    true
            )
            // Add customized request header.
            dataSourceFactory.defaultRequestProperties.set("Referer", referer)
            // Wrapping lets non-http URIs such as files be read, while http(s) requests go through
            // the factory above with its Referer header.
            val defaultDataSourceFactory =
                    DefaultDataSourceFactory(context, null, dataSourceFactory)
            ProgressiveMediaSource.Factory(
                    defaultDataSourceFactory
            ).createMediaSource(Uri.parse(mUrl))
        }
        // Prepares the player with the source just built, replacing any earlier one.
        prepare()
    }

    override fun setVolume(volume: Float) {
        player.volume = volume
    }

    override fun seekTo(position: Int) {
        // Seeks are silently ignored while an HLS source is loaded.
        if (!isHls()) {
            player.seekTo(position.toLong())
        }
    }

    override fun setMediaEventListener(listener: PlayerCallbacks) {
        mediaEventListener = listener
    }

    override fun prepare() {
        // Does nothing until load has built a source.
        mediaSource?.let { player.prepare(it) }
    }

    override fun setReferer(referer: String) {
        this.referer = referer
    }

    inner class MediaSessionCallback : MediaSessionCompat.Callback() {
        // Fast forward and rewind 10 seconds
        private val seekStep = 10000
        override fun onFastForward() {
            player.seekTo(player.currentPosition + seekStep) // Forward step
        }

        override fun onPause() {
            player.playWhenReady = false
        }

        override fun onPlay() {
            player.playWhenReady = true
        }

        override fun onRewind() {
            player.seekTo(player.currentPosition - seekStep) // Rewind step
        }

    }
}
