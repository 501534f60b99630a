/*
 * Body combining DeviceInfo, session, a from string and a phone number, each string empty until
 * set.
 */
package app.account

import com.google.gson.annotations.SerializedName

class SessionPhoneRequest {
    @SerializedName("phoneInfo")
    var phoneInfo: DeviceInfo? = null

    @SerializedName("session")
    var session: String = ""

    @SerializedName("from")
    var from: String = ""

    @SerializedName("phoneNumber")
    var phoneNumber: String = ""
}
