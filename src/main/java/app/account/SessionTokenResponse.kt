/*
 * Response that adds a session string, defaulting to empty, to BaseResult's fields.
 */
package app.account

import com.google.gson.annotations.SerializedName

class SessionTokenResponse : BaseResult() {

    @SerializedName("session")
    public var session: String = ""
}
