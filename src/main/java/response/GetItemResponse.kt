/*
 * A status envelope carrying a nullable ContentBundle; toString is not overridden, so logs show
 * the default.
 */
package response

import app.news.ContentBundle
import com.google.gson.annotations.SerializedName

class GetItemResponse {

    @SerializedName("status")
    var status = 0

    @SerializedName("message")
    var message = ""

    @SerializedName("data")
    var data: ContentBundle? = null


}
