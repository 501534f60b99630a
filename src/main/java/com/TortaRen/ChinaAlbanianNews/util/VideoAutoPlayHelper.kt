package com.TortaRen.ChinaAlbanianNews.util

import androidx.recyclerview.widget.RecyclerView
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * Starts the list video that stands in a band of the screen when scrolling stops.
 *
 * @param playId the id of the player view inside a row
 * @param rangeTop the band's top on screen, in pixels
 * @param rangeBottom the band's bottom on screen, in pixels
 */
class VideoAutoPlayHelper(private val playId: Int, private val rangeTop: Int, private val rangeBottom: Int) {

    private var firstVisible = 0
    private var lastVisible = 0

    /**
     * Visible rows as the list reports them while scrolling; visibleCount is last minus first.
     */
    fun onScrolled(view: RecyclerView, first: Int, last: Int, visibleCount: Int) {
        // The caller must keep these current; playVideo scans exactly this range.
        firstVisible = first
        lastVisible = last
    }

    fun onScrollStateChanged(view: RecyclerView, scrollState: Int) {
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) playVideo(view)
    }

    /**
     * Plays the first visible row's player whose middle lies in the band, unless it already
     * plays; starting it stops any other video.
     */
    private fun playVideo(view: RecyclerView) {
        val layoutManager = view.layoutManager ?: return
        val location = IntArray(2)
        for (position in firstVisible..lastVisible) {
            // Rows not laid out, or without a player, are skipped.
            val player = layoutManager.findViewByPosition(position)?.findViewById<StandardGSYVideoPlayer>(playId) ?: continue
            player.getLocationOnScreen(location)
            // Screen y of the player's middle; both ends of the band are inclusive.
            val middle = location[1] + player.height / 2
            if (middle in rangeTop..rangeBottom) {
                // Only an idle player is started; a player already in the band, playing or not,
                // still ends the search.
                if (player.currentState == StandardGSYVideoPlayer.CURRENT_STATE_NORMAL) player.startPlayLogic()
                return
            }
        }
    }
}
