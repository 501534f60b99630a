/*
 * A status envelope carrying a nullable SplashModel, which stays null if the reply omits it;
 * toString prints all three fields for logs.
 */
package response

import app.news.SplashModel
import com.google.gson.annotations.SerializedName

class GetSplashResponse {
    @SerializedName("status")
    var status = 0

    @SerializedName("message")
    var message = ""

    @SerializedName("data")
    var data: SplashModel? = null

    override fun toString(): String {
        return "GetSplashResponse(status=$status, message='$message', data=$data)"
    }
}
