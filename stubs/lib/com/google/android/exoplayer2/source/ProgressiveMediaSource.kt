// Stand-in for ExoPlayer 2 (not served by any registry here): a single media file. No audio is
// decoded (a player is a renderer); the file's header is read for its duration where the format
// tells it (WAVE), otherwise the duration stays unknown.
package com.google.android.exoplayer2.source

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.DataSource
import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream

class ProgressiveMediaSource private constructor(
    private val dataSourceFactory: DataSource.Factory,
    private val uri: Uri
) : MediaSource {

    class Factory(private val dataSourceFactory: DataSource.Factory) {
        fun createMediaSource(uri: Uri): ProgressiveMediaSource = ProgressiveMediaSource(dataSourceFactory, uri)
    }

    override fun load(): Long {
        val dataSource = dataSourceFactory.createDataSource()
        return dataSource.open(uri).use { waveDuration(DataInputStream(it)) }
    }

    /**
     * A RIFF/WAVE file: the "fmt " chunk gives the bytes per second, the "data" chunk's size the
     * length of the sound.
     */
    private fun waveDuration(input: DataInputStream): Long {
        val head = ByteArray(12)
        if (!readFully(input, head) || String(head, 0, 4, Charsets.US_ASCII) != "RIFF" ||
            String(head, 8, 4, Charsets.US_ASCII) != "WAVE") {
            return C.TIME_UNSET
        }
        var byteRate = 0L
        val chunk = ByteArray(8)
        while (readFully(input, chunk)) {
            val id = String(chunk, 0, 4, Charsets.US_ASCII)
            val size = littleEndian(chunk, 4)
            when (id) {
                "fmt " -> {
                    val fmt = ByteArray(size.toInt())
                    if (!readFully(input, fmt) || size < 16) throw IOException("Malformed WAVE header")
                    byteRate = littleEndian(fmt, 8)
                    if (size % 2 == 1L) input.skipBytes(1)
                }
                "data" -> {
                    if (byteRate <= 0) throw IOException("WAVE data before its format")
                    return size * 1000 / byteRate
                }
                else -> input.skipBytes((size + size % 2).toInt())
            }
        }
        throw IOException("WAVE file without data")
    }

    private fun readFully(input: InputStream, buffer: ByteArray): Boolean {
        var read = 0
        while (read < buffer.size) {
            val n = input.read(buffer, read, buffer.size - read)
            if (n < 0) return false
            read += n
        }
        return true
    }

    private fun littleEndian(bytes: ByteArray, offset: Int): Long =
        (0 until 4).fold(0L) { value, i -> value or ((bytes[offset + i].toLong() and 0xFF) shl (8 * i)) }
}
