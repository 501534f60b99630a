/*
 * Body pairing a session string with a DeviceInfo; its toString shows both, printing null when
 * phoneInfo is unset.
 */
package app.account

import com.google.gson.annotations.SerializedName

class DeleteAccountRequest {
    @SerializedName("phoneInfo")
    var phoneInfo: DeviceInfo? = null

    @SerializedName("session")
    var session: String = ""

    override fun toString(): String {
        return "DeleteAccountEntity(session='$session', phoneInfo=$phoneInfo)"
    }
}
