/*
 * Request body for resetting a password by phone, pairing the new password with a verification
 * code.
 */
package app.account

import com.google.gson.annotations.SerializedName

class PhonePasswordResetRequest {

    @SerializedName("phoneInfo")
    var phoneInfo: DeviceInfo? = null
    @SerializedName("phoneNumber")
    var phoneNumber: String = ""
    @SerializedName("newPassword")
    var newPassword: String = ""
    @SerializedName("verifyCode")
    var verifyCode: String = ""

}
