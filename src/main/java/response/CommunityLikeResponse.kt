/*
 * A code, message, data and ok envelope shaped like BaseCommunityResponse, except that data starts
 * as an empty string rather than null.
 */
package response

import com.google.gson.annotations.SerializedName

class CommunityLikeResponse {
    @SerializedName("code")
    var code = 0

    @SerializedName("message")
    var message = ""

    @SerializedName("data")
    var data = ""

    @SerializedName("ok")
    var ok = true

    override fun toString(): String {
        return "CommunityLikeResponse(code=$code, message='$message', data='$data', ok=$ok)"
    }
}
