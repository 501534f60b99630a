/*
 * Gson-mapped holder for a user, the device used, and a session string, which defaults to empty.
 */
package app.account

import com.google.gson.annotations.SerializedName

class AuthSessionInfo {

    @SerializedName("userInfo")
    var userInfo: UserInfo? = null
    @SerializedName("phoneInfo")
    var phoneInfo: DeviceInfo? = null
    @SerializedName("session")
    var session: String = ""

}
