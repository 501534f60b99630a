/*
 * A status envelope carrying a nullable TimeModel; it has no toString override, so logs show the
 * default.
 */
package response

import app.news.TimeModel
import com.google.gson.annotations.SerializedName

class GetDateResponse {

    @SerializedName("status")
    var status = 0

    @SerializedName("message")
    var message = ""

    @SerializedName("data")
    var data: TimeModel? = null


}
