package gif

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream

/**
 * Writes frames of a video as an animated GIF to outputPath: one frame every periodMs between
 * startMs and endMs, shrunk by the scale, shown at the frame rate, each with its own palette of
 * up to 256 colours.
 */
class GifEncoder(private val outputPath: String) {

    /** 1 to 100: the higher, the more pixels are counted when a frame's palette is chosen. */
    private var quality = 100

    /** Frames shown per second. */
    private var frameRate = 10

    /** Width and height of the frames are divided by this. */
    private var scale = 1

    /**
     * Not range-checked: above 100 acts like 100; below 1 spaces the counted pixels further apart.
     */
    fun setQuality(quality: Int) {
        this.quality = quality
    }

    fun setFrameRate(frameRate: Int) {
        this.frameRate = frameRate
    }

    fun setScale(scale: Int) {
        this.scale = scale
    }

    /**
     * Encodes the frames of the video at path from startMs to endMs (or its end) every periodMs;
     * false when the video can't be read or has no frame there.
     */
    fun encode(path: String, startMs: Long, endMs: Long, periodMs: Long): Boolean {
        val retriever = MediaMetadataRetriever()
        val frames = ArrayList<Bitmap>()
        try {
            retriever.setDataSource(path)
            // Without a readable duration, endMs alone bounds the loop.
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: endMs
            var time = startMs
            // periodMs must be above 0, or the loop never ends.
            while (time < minOf(endMs, duration)) {
                // Times are in microseconds; the nearest sync frame is taken, so close times can
                // yield the same picture, and null frames are skipped.
                retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)?.let { frame ->
                    val width = maxOf(1, frame.width / scale)
                    // A scale of 0 throws inside the try, so encode returns false.
                    val height = maxOf(1, frame.height / scale)
                    frames.add(Bitmap.createScaledBitmap(frame, width, height, true))
                }
                time += periodMs
            }
        } catch (e: Exception) {
            return false
        } finally {
            // Released on every path, failures included.
            retriever.release()
        }
        if (frames.isEmpty()) {
            return false
        }
        val file = File(outputPath)
        file.parentFile?.mkdirs()
        BufferedOutputStream(file.outputStream()).use { out ->
            val width = frames[0].width
            // The first frame sets the canvas size; later frames are stretched to it.
            val height = frames[0].height
            out.write("GIF89a".toByteArray())
            writeShort(out, width)
            writeShort(out, height)
            // No global colour table, background index 0, no aspect ratio.
            out.write(byteArrayOf(0, 0, 0))
            // Netscape extension: loop for ever
            out.write(byteArrayOf(0x21, 0xFF.toByte(), 11))
            out.write("NETSCAPE2.0".toByteArray())
            // Sub-block of 3 bytes: id 1, loop count 0 as two bytes, then the terminator.
            out.write(byteArrayOf(3, 1, 0, 0, 0))
            // In hundredths of a second: 10 fps gives 10, 30 fps gives 3; above 100 fps gives 0.
            val delay = 100 / maxOf(1, frameRate)
            for (frame in frames) {
                writeFrame(out, Bitmap.createScaledBitmap(frame, width, height, true), delay)
            }
            // GIF trailer.
            out.write(0x3B)
        }
        return true
    }

    private fun writeFrame(out: OutputStream, frame: Bitmap, delay: Int) {
        val pixels = IntArray(frame.width * frame.height)
        frame.getPixels(pixels, 0, frame.width, 0, 0, frame.width, frame.height)

        // The palette: the most frequent colours, counted on 15 bits over every step-th pixel
        val counts = IntArray(32768)
        // E.g. quality 100 counts every pixel, 50 every 5th, 1 every 10th.
        val step = maxOf(1, (101 - quality) / 10)
        for (i in pixels.indices step step) {
            counts[bucket(pixels[i])]++
        }
        // Up to 256 buckets by count; equal counts keep bucket order, as the sort is stable.
        val palette = counts.indices.filter { counts[it] > 0 }.sortedByDescending { counts[it] }.take(256)
        // Nearest palette index per bucket, -1 until worked out; every pixel is mapped, counted or
        // not.
        val nearest = IntArray(32768) { -1 }
        val indexes = ByteArray(pixels.size)
        for (i in pixels.indices) {
            val b = bucket(pixels[i])
            if (nearest[b] < 0) {
                // The palette is never empty here, as at least the first pixel was counted.
                nearest[b] = palette.indices.minByOrNull { distance(palette[it], b) } ?: 0
            }
            // Indices are below 256, so they fit a byte; writeLzw reads them back with and 0xFF.
            indexes[i] = nearest[b].toByte()
        }

        // Graphic control extension with the delay in hundredths of a second
        out.write(byteArrayOf(0x21, 0xF9.toByte(), 4, 0))
        writeShort(out, delay)
        // Transparent index 0, unused as the flags are 0, then the block terminator.
        out.write(byteArrayOf(0, 0))
        // Image descriptor with a local colour table of 256 entries
        out.write(0x2C)
        // The frame sits at the canvas origin.
        writeShort(out, 0)
        writeShort(out, 0)
        writeShort(out, frame.width)
        writeShort(out, frame.height)
        // Local table present, size field 7: 2^(7+1) = 256 entries.
        out.write(0x87)
        for (i in 0 until 256) {
            // Unused entries are padded with black.
            val b = if (i < palette.size) palette[i] else 0
            // Each 5-bit channel becomes 8 bits by shifting, e.g. 31 gives 248, so white comes out
            // as 248,248,248.
            out.write((b shr 10 and 31) shl 3)
            out.write((b shr 5 and 31) shl 3)
            out.write((b and 31) shl 3)
        }
        writeLzw(out, indexes)
    }

    /** The image data: LZW codes of 9 to 12 bits, packed into blocks of up to 255 bytes. */
    private fun writeLzw(out: OutputStream, indexes: ByteArray) {
        // 8 bits cover palette indices 0 to 255; the clear code is 256 and the end code 257.
        val minCodeSize = 8
        val clearCode = 1 shl minCodeSize
        val endCode = clearCode + 1
        val data = ByteArrayOutputStream()
        var bits = 0
        var bitCount = 0
        var codeSize = minCodeSize + 1
        fun put(code: Int) {
            // Codes are packed least significant bit first; at most 7 + 12 bits are pending, well
            // within an Int.
            bits = bits or (code shl bitCount)
            bitCount += codeSize
            while (bitCount >= 8) {
                data.write(bits and 0xFF)
                bits = bits ushr 8
                bitCount -= 8
            }
        }

        // The key is the prefix code times 256 plus the next index; prefix codes stay below 4096.
        val table = HashMap<Int, Int>()
        var nextCode = endCode + 1
        put(clearCode)
        // indexes holds at least one pixel, since frames are at least 1×1.
        var prefix = indexes[0].toInt() and 0xFF
        for (i in 1 until indexes.size) {
            val k = indexes[i].toInt() and 0xFF
            val key = (prefix shl 8) or k
            val code = table[key]
            if (code != null) {
                prefix = code
                continue
            }
            put(prefix)
            if (nextCode < 4096) {
                // Code width grows by one bit once nextCode passes 2^codeSize, up to 12 bits.
                table[key] = nextCode++
                if (nextCode > (1 shl codeSize) && codeSize < 12) {
                    codeSize++
                }
            } else {
                // With all 4096 codes used, a clear code restarts at 9 bits with an empty table.
                put(clearCode)
                table.clear()
                nextCode = endCode + 1
                codeSize = minCodeSize + 1
            }
            prefix = k
        }
        // Emits the last pending string, then the end code.
        put(prefix)
        put(endCode)
        // Remaining bits go out in one last byte, high bits zero.
        if (bitCount > 0) {
            data.write(bits and 0xFF)
        }

        out.write(minCodeSize)
        val bytes = data.toByteArray()
        var offset = 0
        while (offset < bytes.size) {
            // Each sub-block is a length byte and up to 255 data bytes.
            val length = minOf(255, bytes.size - offset)
            out.write(length)
            out.write(bytes, offset, length)
            offset += length
        }
        // A zero-length block ends the image data.
        out.write(0)
    }

    /**
     * Top 5 bits of red, green and blue, alpha dropped; e.g. 0xFFFF8000 gives 31 shl 10 or 16 shl
     * 5 = 32256.
     */
    private fun bucket(color: Int): Int =
        ((color shr 19 and 31) shl 10) or ((color shr 11 and 31) shl 5) or (color shr 3 and 31)

    private fun distance(a: Int, b: Int): Int {
        val r = (a shr 10 and 31) - (b shr 10 and 31)
        val g = (a shr 5 and 31) - (b shr 5 and 31)
        val bl = (a and 31) - (b and 31)
        // Squared distance in the 5-bit space; only the order of results matters.
        return r * r + g * g + bl * bl
    }

    /**
     * Little-endian, e.g. 300 writes 0x2C then 0x01.
     */
    private fun writeShort(out: OutputStream, value: Int) {
        out.write(value and 0xFF)
        out.write(value shr 8 and 0xFF)
    }
}
