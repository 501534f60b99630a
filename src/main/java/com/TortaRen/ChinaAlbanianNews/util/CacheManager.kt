package com.TortaRen.ChinaAlbanianNews.util

import android.content.Context
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * Keeps serialized objects as files under the app's cache folder, one file per key, so lists
 * loaded before can be shown at once on the next start. Its size and clearing cover the whole
 * cache folder, images included.
 */
class CacheManager private constructor(private val dir: File) {

    fun put(key: String, value: Serializable?) {
        try {
            // Made on every write, since clearCache deletes this folder too.
            dir.mkdirs()
            // The key is used as the file name as given; errors are only printed, never reported
            // to the caller.
            ObjectOutputStream(File(dir, key).outputStream()).use { it.writeObject(value) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun putObject(key: String, value: Serializable?) = put(key, value)

    fun saveObject(key: String, value: Serializable?) = put(key, value)

    fun write(key: String, value: Serializable?) = put(key, value)

    /**
     * The object stored under key, or null when there is none or it can't be read.
     */
    fun getObject(key: String): Any? {
        val file = File(dir, key)
        if (!file.exists()) return null
        return try {
            // Any failure to read, such as a changed class, gives null just like a missing key.
            ObjectInputStream(file.inputStream()).use { it.readObject() }
        } catch (e: Exception) {
            null
        }
    }

    fun loadObject(key: String): Any? = getObject(key)

    fun read(key: String): Any? = getObject(key)

    companion object {
        private const val FOLDER = "objects"

        fun get(context: Context): CacheManager = CacheManager(File(context.cacheDir, FOLDER))

        // Sums every file under the cache folder, not just this one's objects.
        fun getCacheSize(context: Context): Long = context.cacheDir.walkBottomUp().filter { it.isFile }.sumOf { it.length() }

        fun clearCache(context: Context) {
            context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
        }
    }
}
