package com.TortaRen.ChinaAlbanianNews.util

import android.os.AsyncTask
import java.io.File

/**
 * Works out, off the main thread, where an image path points: a web address is passed on as it
 * is (hasInternetPath true), a local file as its absolute path, or null when it does not exist.
 * The callback runs on the main thread.
 */
class ImagePathTask(private val callback: (hasInternetPath: Boolean, path: String?) -> Unit) :
    AsyncTask<String?, Void, String?>() {

    /**
     * Set in the background and read in onPostExecute, which runs after it.
     */
    private var hasInternetPath = false

    override fun doInBackground(vararg params: String?): String? {
        val path = params.firstOrNull() ?: return null
        // The prefix check is case-sensitive; anything else is treated as a file path.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            hasInternetPath = true
            return path
        }
        val file = File(path)
        // Directories and missing files give null.
        return if (file.isFile) file.absolutePath else null
    }

    override fun onPostExecute(result: String?) {
        callback(hasInternetPath, result)
    }
}
