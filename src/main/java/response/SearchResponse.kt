/*
 * A status envelope whose data is a mutable list of ContentItem search hits; the list starts
 * empty, so a reply without data gives no hits instead of null.
 */
package response

import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.google.gson.annotations.SerializedName

class SearchResponse {

    @SerializedName("status")
    var status = 0

    @SerializedName("message")
    var message = ""

    @SerializedName("data")
    var data: ArrayList<ContentItem> = arrayListOf()
    override fun toString(): String {
        return "SearchResponse(status=$status, message='$message', data=$data)"
    }


}
