/*
 * Registration-style body carrying DeviceInfo, phone number, email, password, verification code
 * and a type string; every string defaults to empty, so unset ones still serialize as "".
 */
package app.account

import com.google.gson.annotations.SerializedName

class RegisterBean {

    @SerializedName("phoneInfo")
    var phoneInfo: DeviceInfo? = null

    @SerializedName("phoneNumber")
    var phoneNumber: String = ""

    @SerializedName("email")
    var email: String = ""

    @SerializedName("password")
    var password: String = ""

    @SerializedName("verifyCode")
    var verifyCode: String = ""

    @SerializedName("type")
    var type: String = ""

    /**
     * Lists every field; type is printed without quotes, unlike the other strings, and a null
     * phoneInfo shows as null.
     */
    override fun toString(): String {
        return "RegisterBean{" +
                "phoneNumber='" + phoneNumber + '\'' +
                ", email='" + email + '\'' +
                ", password='" + password + '\'' +
                ", verifyCode='" + verifyCode + '\'' +
                ", phoneInfo=" + phoneInfo +
                ", type=" + type +
                '}'
    }
}
