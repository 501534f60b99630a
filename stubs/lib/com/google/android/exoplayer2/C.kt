// Stand-in for ExoPlayer 2 (not served by any registry here): the constants the app uses.
package com.google.android.exoplayer2

object C {
    /** An unknown time, e.g. the duration of a live stream. */
    const val TIME_UNSET = Long.MIN_VALUE + 1

    /** Data types a data source is asked for. */
    const val DATA_TYPE_MEDIA = 1
    const val DATA_TYPE_MANIFEST = 4
}
