/*
 * A status envelope listing ContentItem entries in a mutable list; the list starts empty, so a
 * missing data key gives no items instead of null.
 */
package response

import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.google.gson.annotations.SerializedName

class GetHistoryResponse {
    @SerializedName("status")
    var status = 0

    @SerializedName("message")
    var message = ""

    @SerializedName("data")
    var data: ArrayList<ContentItem> = arrayListOf()

    override fun toString(): String {
        return "GetHistoryResponse(status=$status, message='$message', data=$data)"
    }


}
