// Stand-in for GSYVideoPlayer's GSYSampleCallBack (GSYVideoPlayer is not served by any registry):
// the player events the app listens to, each doing nothing until overridden. The player passes
// its title and itself as the objects.
package com.shuyu.gsyvideoplayer.listener

open class GSYSampleCallBack {

    /** Playback was asked for and the video starts preparing. */
    open fun onStartPrepared(url: String?, vararg objects: Any?) {}

    /** The video is prepared and plays. */
    open fun onPrepared(url: String?, vararg objects: Any?) {}

    /** The video played to its end. */
    open fun onAutoComplete(url: String?, vararg objects: Any?) {}

    open fun onEnterFullscreen(url: String?, vararg objects: Any?) {}

    open fun onQuitFullscreen(url: String?, vararg objects: Any?) {}
}
