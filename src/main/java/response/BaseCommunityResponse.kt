/*
 * Gson maps the code, message, data and ok keys onto these fields, with data kept as a raw
 * nullable string; toString prints all four for logs.
 */
package response

import com.google.gson.annotations.SerializedName

class BaseCommunityResponse {
    @SerializedName("code")
    var code = 0

    @SerializedName("message")
    var message = ""

    @SerializedName("data")
    var data: String? = null

    @SerializedName("ok")
    var ok = true

    override fun toString(): String {
        return "BaseCommunityResponse(code=$code, message='$message', data=$data, ok=$ok)"
    }

}
