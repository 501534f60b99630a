// Stand-in for GSYVideoPlayer's GSYVideoManager (GSYVideoPlayer is not served by any registry):
// the one video playing at a time. It keeps which player that is, with its play tag and list
// position, and the mute flag; starting another player releases the one before.
package com.shuyu.gsyvideoplayer

import android.app.Activity
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class GSYVideoManager private constructor() {

    /** The tag of the playing video's player, "" when none plays. */
    var playTag: String = ""
        private set

    /** The list position of the playing video's player, -1 when none plays. */
    var playPosition: Int = -1
        private set

    private var needMute = false

    val isNeedMute: Boolean
        get() = needMute

    /** The player that plays now. */
    internal var current: StandardGSYVideoPlayer? = null
        private set

    fun setNeedMute(needMute: Boolean) {
        this.needMute = needMute
    }

    /** Makes player the playing one; another that played is released first. */
    internal fun setCurrent(player: StandardGSYVideoPlayer) {
        if (current !== player) releaseAllVideos()
        current = player
        playTag = player.playTag
        playPosition = player.playPosition
    }

    companion object {
        private val manager = GSYVideoManager()

        @JvmStatic
        fun instance(): GSYVideoManager = manager

        /** Stops the playing video; its player goes back to its cover. */
        @JvmStatic
        fun releaseAllVideos() {
            val player = manager.current
            manager.current = null
            manager.playTag = ""
            manager.playPosition = -1
            player?.releaseToNormal()
        }

        /** Whether the playing video shows full screen in activity. */
        @JvmStatic
        fun isFullState(activity: Activity?): Boolean {
            val player = manager.current ?: return false
            return player.isIfCurrentIsFullscreen && player.fullscreenActivity === activity
        }
    }
}
