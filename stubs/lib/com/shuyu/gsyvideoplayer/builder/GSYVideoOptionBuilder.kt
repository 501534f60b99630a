// Stand-in for GSYVideoPlayer's GSYVideoOptionBuilder (GSYVideoPlayer is not served by any
// registry): collects a video's options and hands them to a player in build. The options about
// gestures, caching, rotation and animation are kept here only, as nothing is rendered.
package com.shuyu.gsyvideoplayer.builder

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class GSYVideoOptionBuilder {
    private var url: String = ""
    private var videoTitle: String = ""
    private var playTag: String = ""
    private var playPosition: Int = -1
    private var callBack: GSYSampleCallBack? = null
    private var progressListener: GSYVideoProgressListener? = null
    private var isTouchWiget = true
    private var isCacheWithPlay = false
    private var isRotateViewAuto = false
    private var isLockLand = false
    private var isShowFullAnimation = true
    private var isNeedLockFull = false

    fun setUrl(url: String?) = apply { this.url = url ?: "" }

    fun setVideoTitle(videoTitle: String?) = apply { this.videoTitle = videoTitle ?: "" }

    fun setPlayTag(playTag: String) = apply { this.playTag = playTag }

    fun setPlayPosition(playPosition: Int) = apply { this.playPosition = playPosition }

    fun setVideoAllCallBack(callBack: GSYSampleCallBack?) = apply { this.callBack = callBack }

    fun setGSYVideoProgressListener(listener: GSYVideoProgressListener?) = apply { progressListener = listener }

    fun setIsTouchWiget(isTouchWiget: Boolean) = apply { this.isTouchWiget = isTouchWiget }

    fun setCacheWithPlay(cacheWithPlay: Boolean) = apply { isCacheWithPlay = cacheWithPlay }

    fun setRotateViewAuto(rotateViewAuto: Boolean) = apply { isRotateViewAuto = rotateViewAuto }

    fun setLockLand(lockLand: Boolean) = apply { isLockLand = lockLand }

    fun setShowFullAnimation(showFullAnimation: Boolean) = apply { isShowFullAnimation = showFullAnimation }

    fun setNeedLockFull(needLockFull: Boolean) = apply { isNeedLockFull = needLockFull }

    /** Sets the video up on player, which goes back to its cover if it played something else. */
    fun build(player: StandardGSYVideoPlayer) {
        player.setUp(url, videoTitle, playTag, playPosition, callBack, progressListener)
    }
}
