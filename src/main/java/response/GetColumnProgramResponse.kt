/*
 * A status envelope carrying one ColumnPage; data is null until Gson fills it, so a reader has to
 * null-check it before using the page.
 */
package response

import com.google.gson.annotations.SerializedName
import content.ColumnPage

class GetColumnProgramResponse {

    @SerializedName("status")
    var status = 0

    @SerializedName("message")
    var message = ""

    @SerializedName("data")
    var data: ColumnPage? = null
    override fun toString(): String {
        return "GetColumnProgramResponse(status=$status, message='$message', data=$data)"
    }


}
