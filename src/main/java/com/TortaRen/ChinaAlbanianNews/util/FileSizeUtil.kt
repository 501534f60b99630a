/*
 * Measures a file or a whole directory tree in bytes and presents the total either as text with a
 * unit letter or as a number in a chosen unit. Both entry points pick recursion for directories
 * and a single read for files. Any failure is printed and reported as zero. Divisors are powers of
 * 1024.
 */
package com.TortaRen.ChinaAlbanianNews.util

import java.io.File
import java.io.FileInputStream
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object FileSizeUtil {
    /**
     * These codes select the divisor in formatSizeInUnit and getFileSizeInUnit.
     */
    const val UNIT_BYTE = 1
    const val UNIT_KB = 2
    const val UNIT_MB = 3
    const val UNIT_GB = 4


    /**
     * Returns the size in the requested unit rounded to two decimals; an unknown unit gives 0.0
     * rather than an error. The rounding uses a dot whatever the locale, so its text parses back.
     */
    fun formatSizeInUnit(size: Long, unit: Int): Double {
        val df = DecimalFormat("#.00", DecimalFormatSymbols(Locale.US))
        return when (unit) {
            UNIT_BYTE -> {
                df.format(size.toDouble()).toDouble()
            }
            UNIT_KB -> {
                // 1536 bytes divided by 1024 gives 1.5, formatted as 1.50 and parsed back as 1.5.
                df.format(size.toDouble() / 1024).toDouble()
            }
            UNIT_MB -> {
                df.format(size.toDouble() / 1048576).toDouble()
            }
            UNIT_GB -> {
                df.format(size.toDouble() / 1073741824).toDouble()
            }
            else -> 0.0
        }
    }

    /**
     * 格式化单位
     */
    fun formatSize(size: Long): String {
        // These symbols follow the default locale, so the decimal separator may differ from the
        // one used in formatSizeInUnit.
        val df = DecimalFormat("#.00")
        return when {
            // The pattern would print .00 for zero, so zero gets its own text.
            size == 0L -> "0B"
            size < 1024 -> df.format(size.toDouble()) + "B"
            // 1536 lands here and gives 1.50K. Every value from 1024 up to just below 1024 squared
            // uses K.
            size < 1048576 -> df.format(size.toDouble() / 1024) + "K"
            size < 1073741824 -> df.format(size.toDouble() / 1048576) + "M"
            else -> df.format(size.toDouble() / 1073741824) + "G"
        }
    }

    /**
     * 获取指定文件大小
     */
    fun getFileSizeText(filePath: String): String {
        // A missing path is not a directory, so it goes to readFileLength, which returns 0.
        val file = File(filePath)
        var blockSize: Long = 0
        try {
            blockSize = if (file.isDirectory) {
                getDirectorySize(file)
            } else {
                readFileLength(file)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // An exception from either branch gives the zero text, 0B.
            return formatSize(0)
        }
        return formatSize(blockSize)
    }

    fun getFileSizeInUnit(filePath: String, unit: Int): Double {
        val file = File(filePath)
        var blockSize: Long = 0
        try {
            blockSize = if (file.isDirectory) {
                getDirectorySize(file)
            } else {
                readFileLength(file)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // As above, failures give zero in the requested unit, and an unknown unit still gives
            // 0.0.
            return formatSizeInUnit(0, unit)
        }
        return formatSizeInUnit(blockSize, unit)
    }

    /**
     * 读取文件大小
     */
    @Throws(Exception::class)
    fun readFileLength(file: File): Long {
        // A file that does not exist returns 0 without opening a stream.
        return if (file.exists()) {
            var stream: FileInputStream? = null
            var length: Long = 0
            try {
                stream = FileInputStream(file)
                // The length is taken from the bytes available on the freshly opened stream.
                length = stream.available().toLong()
            } finally {
                // If the constructor throws, stream is still null here and its error is passed on.
                stream?.close()
            }
            length
        } else {
            0
        }
    }

    /**
     * 获取指定目录文件大小(递归获得)
     *
     * @throws Exception
     */
    @Throws(Exception::class)
    fun getDirectorySize(dir: File): Long {
        var dirSize: Long = 0
        // listFiles returns null when dir is not a directory or cannot be read, which leaves the
        // size at 0.
        val files = dir.listFiles()
        if (files != null) {
            for (file in files) {
                if (file.isDirectory) {
                    // Nested directories are summed by recursion. An exception from any file ends
                    // the whole walk and reaches the caller.
                    dirSize += getDirectorySize(file)
                } else {
                    dirSize += readFileLength(file)
                }
            }
        }
        return dirSize
    }
}
