/*
 * Result of a session check. It adds profile fields and a token to BaseResult's state and message.
 */
package app.account

import com.google.gson.annotations.SerializedName

class SessionValidationResponse : BaseResult() {

    @SerializedName("nickname")
    public var nickname: String = ""
    @SerializedName("headiconUrl")
    public var headiconUrl: String = ""
    @SerializedName("from")
    public var from: String = ""
    @SerializedName("token")
    public var token: String = ""

    /**
     * The state and message fields come from BaseResult. Every value is quoted, so empty strings
     * show as ''.
     */
    override fun toString(): String {
        return "ValidatorSessionResponseCode{" +
                "state='" + state + '\'' +
                ", message='" + message + '\'' +
                ", nickname='" + nickname + '\'' +
                ", headiconUrl='" + headiconUrl + '\'' +
                ", from='" + from + '\'' +
                ", token='" + token + '\'' +
                '}'
    }
}
