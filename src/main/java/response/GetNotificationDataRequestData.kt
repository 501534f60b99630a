package response

import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.google.gson.annotations.SerializedName

/**
 * Despite the RequestData name, this is a status envelope whose data is an empty ContentItem list
 * by default.
 */
class GetNotificationDataRequestData {
    @SerializedName("status")
    var status = 0

    @SerializedName("message")
    var message = ""

    @SerializedName("data")
    var data: ArrayList<ContentItem> = arrayListOf()

    override fun toString(): String {
        return "GetNotificationDataRequestData(status=$status, message='$message', data=$data)"
    }


}
