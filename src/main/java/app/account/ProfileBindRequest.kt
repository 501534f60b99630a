/*
 * Body sending session, nickname and a paramEncode string with DeviceInfo; paramEncode passes
 * through as an opaque string.
 */
package app.account

import com.google.gson.annotations.SerializedName

class ProfileBindRequest {

    @SerializedName("phoneInfo")
    var phoneInfo: DeviceInfo? = null

    @SerializedName("session")
    var session: String = ""

    @SerializedName("nickname")
    var nickname: String = ""

    @SerializedName("paramEncode")
    var paramEncode: String = ""
}
