/*
 * Reply adding only a session string to the base state and message.
 */
package app.account

import com.google.gson.annotations.SerializedName

class SessionResult : BaseResult() {

    @SerializedName("session")
    var session: String = ""

}
