/*
 * Body sending DeviceInfo, session, phone number, verification code, from and user ID; each string
 * defaults to empty, and Gson's default settings drop a null phoneInfo.
 */
package app.account

import com.google.gson.annotations.SerializedName

class VerifyCodeRequest {

    @SerializedName("phoneInfo")
    var phoneInfo: DeviceInfo? = null

    @SerializedName("session")
    var session: String = ""

    @SerializedName("phoneNumber")
    var phoneNumber: String = ""

    @SerializedName("verifyCode")
    var verifyCode: String = ""

    @SerializedName("from")
    var from: String = ""

    @SerializedName("userID")
    var userID: String = ""
}
