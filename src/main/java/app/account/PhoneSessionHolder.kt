/*
 * Gson body pairing a DeviceInfo with a session; Gson's default settings leave a null phoneInfo
 * out.
 */
package app.account

import com.google.gson.annotations.SerializedName

class PhoneSessionHolder {
    @SerializedName("phoneInfo")
    var phoneInfo: DeviceInfo? = null

    @SerializedName("session")
    var session: String = ""
}
