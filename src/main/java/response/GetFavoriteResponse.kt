/*
 * A status envelope whose data is a mutable list of ContentItem entries; the list starts empty, so
 * a reply without data still yields a list that can be iterated.
 */
package response

import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.google.gson.annotations.SerializedName

class GetFavoriteResponse {
    @SerializedName("status")
    var status = 0

    @SerializedName("message")
    var message = ""

    @SerializedName("data")
    var data: ArrayList<ContentItem> = arrayListOf()

    override fun toString(): String {
        return "GetFavoriteResponse(status=$status, message='$message', data=$data)"
    }

}
