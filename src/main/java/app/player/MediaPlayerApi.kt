/*
 * Declares the controls, state queries and event hookup of a media player, so AudioService can
 * drive any implementation; the player's events come back through the PlayerCallbacks passed to
 * setMediaEventListener.
 */
package app.player

/**
 * The player AudioService drives; positions and durations are in milliseconds.
 */
interface MediaPlayerApi {

    fun getUrl(): String

    fun isHls(): Boolean

    fun isLocal(): Boolean

    fun isPrepared(): Boolean

    fun getCurrentPosition(): Int

    fun getDuration(): Int

    fun isPlaying(): Boolean

    fun release()

    fun play()

    fun pause()

    fun stop()

    fun load(playUrl: String)

    fun prepare()

    fun setVolume(volume: Float)

    fun seekTo(position: Int)

    fun setReferer(referer: String)

    fun setMediaEventListener(listener: PlayerCallbacks)
}
