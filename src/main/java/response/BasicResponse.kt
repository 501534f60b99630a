/*
 * A generic status envelope whose data type comes from T; data stays null when the reply leaves it
 * out.
 */
package response

import com.google.gson.annotations.SerializedName

class BasicResponse<T> {
    @SerializedName("status")
    var status = 0

    @SerializedName("data")
    var data: T? = null

    @SerializedName("message")
    var message = ""

    override fun toString(): String {
        return "BasicResponse(status=$status, message='$message', data=$data)"
    }


}
