/*
 * Password-change request body that Gson maps to the keys in its annotations. It carries phone and
 * email identifiers, the old and new passwords, and a session, all defaulting to empty strings.
 */
package app.account

import com.google.gson.annotations.SerializedName

class ChangePasswordRequest  {

    @SerializedName("phoneNumber")
    public var phoneNumber: String = ""
    @SerializedName("email")
    public var email: String = ""
    @SerializedName("oldPassword")
    public var oldPassword: String = ""
    @SerializedName("newPassword")
    public var newPassword: String = ""
    @SerializedName("session")
    public var session: String = ""

    /**
     * Device details default to null until a caller assigns them.
     */
    @SerializedName("phoneInfo")
    public var phoneInfo: DeviceInfo? = null
}
