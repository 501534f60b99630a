/*
 * Server reply adding a session, nickname and head-icon URL to the inherited state and message.
 */
package app.account

import com.google.gson.annotations.SerializedName

class AuthSessionResult : BaseResult() {

    @SerializedName("session")
    var session: String = ""

    @SerializedName("nickname")
    var nickname: String = ""

    @SerializedName("headiconUrl")
    var headiconUrl: String = ""
}
