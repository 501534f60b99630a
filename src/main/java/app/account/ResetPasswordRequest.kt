/*
 * Request body for resetting a password by email, where the verification code must accompany the
 * new password.
 */
package app.account

import com.google.gson.annotations.SerializedName

class ResetPasswordRequest() {

    @SerializedName("phoneInfo")
    var phoneInfo: DeviceInfo? = null

    @SerializedName("email")
    public var email: String = ""

    @SerializedName("verifyCode")
    public var verifyCode: String = ""

    @SerializedName("newPassword")
    public var newPassword: String = ""
}
