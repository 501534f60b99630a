package app.player

/**
 * Events of a MediaPlayerApi, as ExoMediaPlayer sends them to AudioService.
 */
interface PlayerCallbacks {

    /**
     * Called whenever playWhenReady flips, whatever the buffering state.
     */
    fun onPlayWhenReadyChanged(playWhenReady: Boolean)

    fun onBuffering(active: Boolean)

    /**
     * Carries playWhenReady, so a listener can tell ready-and-playing from ready-but-paused.
     */
    fun onReady(playWhenReady: Boolean)

    fun onEnded()

    fun onError(message: String)
}
