// Stand-in for ExoPlayer 2 (not served by any registry here): where media bytes come from.
package com.google.android.exoplayer2.upstream

import android.net.Uri
import java.io.IOException
import java.io.InputStream

interface DataSource {

    interface Factory {
        fun createDataSource(): DataSource
    }

    /**
     * Opens the resource for reading; the caller closes the stream.
     */
    @Throws(IOException::class)
    fun open(uri: Uri): InputStream
}
