/*
 * SMS sign-in body with an SMS type name, phone number, verification code and DeviceInfo, each
 * mapped to its JSON key by Gson.
 */
package app.account

import com.google.gson.annotations.SerializedName

class SmsSignInRequest {

    @SerializedName("phoneInfo")
    var phoneInfo: DeviceInfo? = null

    @SerializedName("smsTypeName")
    var smsTypeName: String = ""

    @SerializedName("phoneNumber")
    var phoneNumber: String = ""

    @SerializedName("verifyCode")
    var verifyCode: String = ""

    /**
     * Shows all four fields; phoneInfo uses DeviceInfo's own toString, or null when unset.
     */
    override fun toString(): String {
        return "SmsSignInEntity{" +
                "smsTypeName='" + smsTypeName + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", verifyCode='" + verifyCode + '\'' +
                ", phoneInfo=" + phoneInfo +
                '}'
    }

}
