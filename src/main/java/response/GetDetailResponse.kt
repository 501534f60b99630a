/*
 * A status envelope carrying one ContentDetail, which stays null when the data key is missing;
 * toString prints the status, the message and the detail.
 */
package response

import app.news.ContentDetail
import com.google.gson.annotations.SerializedName

class GetDetailResponse {
    @SerializedName("status")
    var status = 0

    @SerializedName("message")
    var message = ""

    @SerializedName("data")
    var data: ContentDetail? = null
    override fun toString(): String {
        return "GetDetailResponse(status=$status, message='$message', data=$data)"
    }


}
