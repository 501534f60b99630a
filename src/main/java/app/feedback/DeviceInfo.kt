package app.feedback

import android.app.Activity
import com.TortaRen.ChinaAlbanianNews.util.DeviceUtil

/**
 * The device facts the passport requests carry, read through DeviceUtil; without an activity the
 * ones that need it are empty.
 */
object DeviceInfo {
    /**
     * The possibly null activity is passed on to DeviceUtil as is.
     */
    fun getDeviceModel(activity: Activity?): String = DeviceUtil.getDeviceModel(activity)

    /**
     * activity is ignored here, so the version code is available even without one.
     */
    fun getVersionCode(activity: Activity?): Int = DeviceUtil.getAppVersionCode()

    fun getNetworkType(activity: Activity?): String = activity?.let { DeviceUtil.getNetworkType(it) } ?: ""

    fun getScreenResolution(activity: Activity?): String = activity?.let { DeviceUtil.getScreenResolution(it) } ?: ""
}
