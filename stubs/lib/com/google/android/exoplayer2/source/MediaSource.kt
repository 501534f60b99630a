// Stand-in for ExoPlayer 2 (not served by any registry here): something the player can prepare.
package com.google.android.exoplayer2.source

import java.io.IOException

interface MediaSource {
    /**
     * Reads what the player needs to know before it can play: the duration in milliseconds, or
     * C.TIME_UNSET when it has none (a live stream). Runs off the main thread.
     */
    @Throws(IOException::class)
    fun load(): Long
}
