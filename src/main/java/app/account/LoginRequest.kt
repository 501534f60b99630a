/*
 * Credential body with DeviceInfo, phone number, email and password; unset strings go out as empty
 * strings.
 */
package app.account

import com.google.gson.annotations.SerializedName

class LoginRequest {

    @SerializedName("phoneInfo")
    var phoneInfo: DeviceInfo? = null

    @SerializedName("phoneNumber")
    var phoneNumber: String = ""

    @SerializedName("email")
    var email: String = ""

    @SerializedName("password")
    var password: String = ""
}
