/*
 * Request body that sets the language for the account with the given email.
 */
package app.account

import com.google.gson.annotations.SerializedName

class LanguageUpdateRequest {

    @SerializedName("phoneInfo")
    var phoneInfo: DeviceInfo? = null
    @SerializedName("email")
    var email: String = ""
    @SerializedName("language")
    var language: String = ""

}
