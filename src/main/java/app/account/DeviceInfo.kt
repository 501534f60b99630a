/*
 * Describes the current device for account requests. Each field is filled once at construction
 * from the feedback DeviceInfo helpers, with the given activity passed through. Gson then
 * serializes the fields under the annotated keys.
 */
package app.account

import android.app.Activity
import app.feedback.DeviceInfo as FeedbackDeviceInfo
import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * The activity is nullable and is passed unchanged to every helper call.
 */
class DeviceInfo(activity: Activity?) {

    /**
     * A fresh random UUID is created for each instance, so two instances never share an
     * identification.
     */
    @SerializedName("identification")
    val identification: String = UUID.randomUUID().toString()

    @SerializedName("platform")
    val platform: String = "Android"

    @SerializedName("model")
    val model: String = FeedbackDeviceInfo.getDeviceModel(activity)

    /**
     * The numeric version code is stored as a string so it serializes as a JSON string.
     */
    @SerializedName("version")
    val version: String = FeedbackDeviceInfo.getVersionCode(activity).toString()

    @SerializedName("networkType")
    val networkType: String = FeedbackDeviceInfo.getNetworkType(activity)

    @SerializedName("resolution")
    val resolution: String = FeedbackDeviceInfo.getScreenResolution(activity)

    /**
     * Builds a single line of quoted name='value' pairs under the PhoneInfoEntity label, which is
     * useful for logging.
     */
    override fun toString(): String {
        return "PhoneInfoEntity{" +
                "identification='" + identification + '\'' +
                ", platform='" + platform + '\'' +
                ", model='" + model + '\'' +
                ", version='" + version + '\'' +
                ", networkType='" + networkType + '\'' +
                ", resolution='" + resolution + '\'' +
                '}'
    }
}
