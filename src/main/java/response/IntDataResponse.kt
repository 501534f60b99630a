/*
 * A code, message and ok envelope whose data is a plain Int, left at zero when the reply omits it.
 */
package response

import com.google.gson.annotations.SerializedName

class IntDataResponse {
    @SerializedName("code")
    var code = 0

    @SerializedName("message")
    var message = ""

    @SerializedName("data")
    var data = 0

    @SerializedName("ok")
    var ok = true
}
