/*
 * A status envelope holding one Favorite; data starts as a new Favorite, so a reply without a data
 * key still gives an object.
 */
package response

import app.news.Favorite
import com.google.gson.annotations.SerializedName

class FavoriteResponse {
    @SerializedName("status")
    var status = 0

    @SerializedName("message")
    var message = ""

    @SerializedName("data")
    var data = Favorite()

    override fun toString(): String {
        return "FavoriteResponse(status=$status, message='$message', data=$data)"
    }
}
