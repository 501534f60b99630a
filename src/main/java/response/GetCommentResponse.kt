/*
 * A status envelope carrying a list of Comment entries; this data is nullable, unlike the list
 * replies that start with empty lists.
 */
package response

import com.google.gson.annotations.SerializedName
import content.Comment

class GetCommentResponse {

    @SerializedName("status")
    var status = 0

    @SerializedName("message")
    var message = ""

    @SerializedName("data")
    var data: List<Comment>? = null

    override fun toString(): String {
        return "GetCommentResponse(status=$status, message='$message', data=$data)"
    }



}
