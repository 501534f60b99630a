/*
 * Reply adding a session string to the base state and message.
 */
package app.account

import com.google.gson.annotations.SerializedName

class SignUpResult : BaseResult() {

    @SerializedName("session")
    var session: String = ""

    /**
     * Overrides the base text to show state, message and session together.
     */
    override fun toString(): String {
        return "SignUpResultEntity{" +
                "state='" + state + '\'' +
                ", message='" + message + '\'' +
                ", session='" + session + '\'' +
                '}'
    }

}
