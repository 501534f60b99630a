/*
 * A status envelope carrying a nullable ViewerCount; it has no toString override, so logs show the
 * default.
 */
package response

import app.news.ViewerCount
import com.google.gson.annotations.SerializedName

class GetViewerCountResponse {

    @SerializedName("status")
    var status = 0

    @SerializedName("message")
    var message = ""

    @SerializedName("data")
    var data: ViewerCount? = null


}
