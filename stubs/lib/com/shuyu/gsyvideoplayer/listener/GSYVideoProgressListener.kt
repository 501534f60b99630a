// Stand-in for GSYVideoPlayer's GSYVideoProgressListener (GSYVideoPlayer is not served by any
// registry): told the play progress while a video plays.
package com.shuyu.gsyvideoplayer.listener

fun interface GSYVideoProgressListener {
    /** Percent played, percent buffered, and the position and duration in milliseconds. */
    fun onProgress(progress: Int, secProgress: Int, currentPosition: Int, duration: Int)
}
