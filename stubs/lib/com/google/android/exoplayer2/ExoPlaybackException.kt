// Stand-in for ExoPlayer 2 (not served by any registry here): a failure while playing.
package com.google.android.exoplayer2

class ExoPlaybackException(message: String?, cause: Throwable?) : Exception(message, cause)
