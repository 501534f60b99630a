/*
 * Request body asking the server to send a PIN to a phone number or email.
 */
package app.account

import com.google.gson.annotations.SerializedName

class SendPinRequest() {

    @SerializedName("phoneInfo")
    var phoneInfo: DeviceInfo? = null

    @SerializedName("phoneNumber")
    var phoneNumber: String = ""

    @SerializedName("email")
    var email: String = ""

    @SerializedName("type")
    var type: String = ""

    @SerializedName("sendMode")
    var sendMode: String = ""

    @SerializedName("language")
    var language: String = ""

    /**
     * Device info is printed through its own toString without quotes, and a null value shows as
     * null.
     */
    override fun toString(): String {
        return "SendPinEntity(phoneNumber='$phoneNumber', email='$email', type='$type', sendMode='$sendMode', language='$language', phoneInfo=$phoneInfo)"
    }
}
