// Stand-in for ExoPlayer 2 (not served by any registry here): the player's states and events.
package com.google.android.exoplayer2

interface Player {

    interface EventListener {
        /** Called whenever playWhenReady or the playback state changes. */
        fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {}

        /** Called when loading the source fails; the player then goes idle. */
        fun onPlayerError(error: ExoPlaybackException) {}
    }

    companion object {
        const val STATE_IDLE = 1
        const val STATE_BUFFERING = 2
        const val STATE_READY = 3
        const val STATE_ENDED = 4
    }
}
