/*
 * Gson body of DeviceInfo plus session string; a session left unset is sent as "".
 */
package app.account

import com.google.gson.annotations.SerializedName

class PhoneSessionRequest {
    @SerializedName("phoneInfo")
    var phoneInfo: DeviceInfo? = null

    @SerializedName("session")
    var session: String = ""
}
