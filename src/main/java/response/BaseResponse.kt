/*
 * A minimal status-and-message envelope read by Gson, whose toString prints both fields for logs.
 */
package response

import com.google.gson.annotations.SerializedName

class BaseResponse{

    @SerializedName("status")
    var status = 0

    @SerializedName("message")
    var message = ""

    override fun toString(): String {
        return "BaseResponse(status=$status, message='$message')"
    }

}
