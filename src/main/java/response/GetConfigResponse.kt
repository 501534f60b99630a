/*
 * A status envelope carrying a nullable ThemeModel; it has no toString override, so logs show the
 * default.
 */
package response

import app.news.ThemeModel
import com.google.gson.annotations.SerializedName

class GetConfigResponse {
    @SerializedName("status")
    var status = 0

    @SerializedName("message")
    var message = ""

    @SerializedName("data")
    var data: ThemeModel? = null


}
