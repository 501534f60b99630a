/*
 * A status envelope holding one FavoritesNumber; data starts as a new FavoritesNumber, so a reply
 * with no data key still leaves an object to read.
 */
package response

import app.news.FavoritesNumber
import com.google.gson.annotations.SerializedName

class FavoritesNumberResponse {
    @SerializedName("status")
    var status = 0

    @SerializedName("message")
    var message = ""

    @SerializedName("data")
    var data = FavoritesNumber()

    override fun toString(): String {
        return "FavoritesNumberResponse(status=$status, message='$message', data=$data)"
    }
}
