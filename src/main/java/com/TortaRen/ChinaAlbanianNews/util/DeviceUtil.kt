/*
 * Gathers device and environment facts as strings: carrier name, a coarse network class, device
 * model, OS release, screen size, plus fixed app version values. The object keeps no state; each
 * call either reads the platform afresh or returns a fixed value, so calls can come in any order.
 * Lookups that need a Context or Activity cast system services straight to their manager types.
 */
package com.TortaRen.ChinaAlbanianNews.util

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import java.util.UUID

object DeviceUtil {

    /**
     * Get telecom provider name
     */
    fun getCarrierName(context: Context): String {
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return manager.networkOperatorName
    }

    /**
     * Get network type (2G/3G/4G/WIFI)
     */
    fun getNetworkType(context: Context): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when no network is active, which maps to the literal text
        // "null" rather than a null reference.
        val networkInfo = manager.activeNetworkInfo
        return when {
            networkInfo == null -> "null"
            networkInfo.type == ConnectivityManager.TYPE_WIFI -> "WIFI"
            networkInfo.type == ConnectivityManager.TYPE_MOBILE -> {
                // For mobile links the subtype picks the generation; any subtype not listed,
                // including newer ones, yields an empty string, as does any transport other than
                // Wi-Fi or mobile.
                when (networkInfo.subtype) {
                    TelephonyManager.NETWORK_TYPE_GPRS,
                    TelephonyManager.NETWORK_TYPE_CDMA,
                    TelephonyManager.NETWORK_TYPE_EDGE -> "2G"
                    TelephonyManager.NETWORK_TYPE_EVDO_0,
                    TelephonyManager.NETWORK_TYPE_EVDO_A,
                    TelephonyManager.NETWORK_TYPE_EVDO_B,
                    TelephonyManager.NETWORK_TYPE_HSDPA,
                    TelephonyManager.NETWORK_TYPE_UMTS -> "3G"
                    TelephonyManager.NETWORK_TYPE_LTE -> "4G"
                    else -> ""
                }
            }
            else -> ""
        }
    }

    /**
     * Generate UUID
     */
    fun generateUuid(): String {
        // A new random UUID in 36-character hyphenated form on each call, so callers must store it
        // to reuse it.
        return UUID.randomUUID().toString()
    }

    /**
     * Get device model
     */
    fun getDeviceModel(context: Context?): String {
        // The context parameter is unused; the value comes only from Build fields joined by a
        // space.
        val deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}"
        return if (deviceModel == "") "chinaphone" else deviceModel
    }

    /**
     * Get system version
     */
    val osVersion: String get() {
        return Build.VERSION.RELEASE
    }

    /**
     * Get screen resolution
     */
    fun getScreenResolution(activity: Activity): String {
        val displayMetrics = DisplayMetrics()
        val windowManager = activity.windowManager
        val display = windowManager.defaultDisplay
        // getMetrics fills the passed DisplayMetrics in place, so the pixel fields are read only
        // after this call.
        display.getMetrics(displayMetrics)

        val deviceWidth = displayMetrics.widthPixels.toString()
        val deviceHeight = displayMetrics.heightPixels.toString()
        // Height comes first: a display 1080 pixels wide and 2340 tall gives "2340x1080".
        return "${deviceHeight}x$deviceWidth"
    }

    /**
     * Get app version name
     */
    val appVersionName: String get() {
        // A fixed literal; it does not read the installed package's version.
        return "4.2.7"
    }

    /**
     * Get app version code
     */
    fun getAppVersionCode(): Int {
        // Also a fixed literal, independent of the installed package.
        return 4270
    }
}
