package app.player

import app.news.PlayModel
import com.TortaRen.ChinaAlbanianNews.media.MediaIncident

/**
 * What AudioService reports to its listener, and MediaManager to every registered callback.
 */
interface MediaCallback {

    /**
     * In this interface times are whole seconds, not MediaPlayerApi's milliseconds, so 90000 ms
     * arrives as 90.
     */
    fun onIncident(type: MediaIncident)

    /**
     * Elapsed and total time in seconds.
     */
    fun onProgress(progress: Int, duration: Int)

    fun onModelChanged(model: PlayModel)
}
