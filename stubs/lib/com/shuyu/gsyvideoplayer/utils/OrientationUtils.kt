// Stand-in for GSYVideoPlayer's OrientationUtils (GSYVideoPlayer is not served by any registry):
// turns the activity between portrait and landscape for a player. There is no sensor here, so
// the screen turns only on the calls.
package com.shuyu.gsyvideoplayer.utils

import android.app.Activity
import android.content.pm.ActivityInfo
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class OrientationUtils(private val activity: Activity?, player: StandardGSYVideoPlayer) {

    /** Whether turning the device may turn the screen; kept only, as no sensor is read. */
    private var enable = true

    /** Whether the system's rotation lock is followed; kept only, as no sensor is read. */
    var isRotateWithSystem = true
        @JvmName("rotateWithSystem") set

    private var landscape = false

    fun setEnable(enable: Boolean) {
        this.enable = enable
    }

    fun setRotateWithSystem(rotateWithSystem: Boolean) {
        isRotateWithSystem = rotateWithSystem
    }

    /** The full-screen button's turn: landscape from portrait, portrait from landscape. */
    fun resolveByClick() {
        landscape = !landscape
        activity?.requestedOrientation =
            if (landscape) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /** Back to portrait after full screen. */
    fun backToProtVideo() {
        if (!landscape) return
        landscape = false
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}
