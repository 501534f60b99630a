package response

import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.google.gson.annotations.SerializedName

/**
 * Status envelope whose data is an empty ContentItem list by default; its toString labels it
 * GetNotificationDataRequestData.
 */
class GetNotificationDataResponse {
    @SerializedName("status")
    var status = 0

    @SerializedName("message")
    var message = ""

    /**
     * The empty default stays when the JSON has no data key.
     */
    @SerializedName("data")
    var data: ArrayList<ContentItem> = arrayListOf()

    override fun toString(): String {
        // Prints every item, so long lists make long log lines.
        return "GetNotificationDataRequestData(status=$status, message='$message', data=$data)"
    }


}
