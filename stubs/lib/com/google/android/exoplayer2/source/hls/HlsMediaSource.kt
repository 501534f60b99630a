// Stand-in for ExoPlayer 2 (not served by any registry here): an HLS stream. Its playlist is
// fetched and read: one with an end tag has the sum of its segments as duration, one without is
// live and has none. Segments are not fetched (a player is a renderer).
package com.google.android.exoplayer2.source.hls

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.source.MediaSource
import java.io.IOException

class HlsMediaSource private constructor(
    private val dataSourceFactory: HlsDataSourceFactory,
    private val uri: Uri
) : MediaSource {

    class Factory(private val dataSourceFactory: HlsDataSourceFactory) {
        private var allowChunklessPreparation = false

        fun setAllowChunklessPreparation(allow: Boolean): Factory {
            // Kept but unused here. In the library, it lets preparation work from the playlist
            // without fetching segments.
            allowChunklessPreparation = allow
            return this
        }

        fun createMediaSource(uri: Uri): HlsMediaSource = HlsMediaSource(dataSourceFactory, uri)
    }

    override fun load(): Long {
        val playlist = dataSourceFactory.createDataSource(C.DATA_TYPE_MANIFEST).open(uri)
            .use { it.readBytes().toString(Charsets.UTF_8) }
        val lines = playlist.lines().map { it.trim() }
        if (lines.firstOrNull() != "#EXTM3U") throw IOException("Not an HLS playlist: $uri")
        if (!lines.contains("#EXT-X-ENDLIST")) return C.TIME_UNSET
        val seconds = lines.filter { it.startsWith("#EXTINF:") }
            .sumOf { it.removePrefix("#EXTINF:").substringBefore(',').toDoubleOrNull() ?: 0.0 }
        return (seconds * 1000).toLong()
    }
}
