/*
 * Pairs a DeviceInfo with a session for Gson; both start unset, the session as "".
 */
package app.account

import com.google.gson.annotations.SerializedName

class PhoneSessionWrapper {
    @SerializedName("phoneInfo")
    var phoneInfo: DeviceInfo? = null

    @SerializedName("session")
    var session: String = ""
}
