// Stand-in for ExoPlayer 2 (not served by any registry here): the user agent helper.
package com.google.android.exoplayer2.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

object Util {
    /**
     * "<applicationName>/<app version> (Linux; Android <release>)".
     */
    @JvmStatic
    fun getUserAgent(context: Context, applicationName: String): String {
        val version = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            "?"
        }
        // Lacks the library's trailing ExoPlayerLib version.
        return "$applicationName/$version (Linux; Android ${Build.VERSION.RELEASE})"
    }
}
