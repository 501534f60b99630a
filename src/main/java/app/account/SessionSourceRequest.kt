/*
 * Body of DeviceInfo, session and a from string; unset strings go out as "".
 */
package app.account

import com.google.gson.annotations.SerializedName

class SessionSourceRequest {
    @SerializedName("phoneInfo")
    var phoneInfo: DeviceInfo? = null

    @SerializedName("session")
    var session: String = ""

    @SerializedName("from")
    var from: String = ""
}
