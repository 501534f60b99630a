/*
 * Reply carrying session, nickname and head-icon URL over the inherited state and message.
 */
package app.account

import com.google.gson.annotations.SerializedName

class SignInResult : BaseResult() {

    @SerializedName("session")
    var session: String = ""

    @SerializedName("nickname")
    var nickname: String = ""

    @SerializedName("headiconUrl")
    var headiconUrl: String = ""

    /**
     * Shows only the three own fields, so state and message don't appear here.
     */
    override fun toString(): String {
        return "SignInResultEntity(session='$session', nickname='$nickname', headiconUrl='$headiconUrl')"
    }
}
