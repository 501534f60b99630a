/*
 * Gson bean for a reply that carries a single count; a missing field leaves it at 0.
 */
package app.news

import com.google.gson.annotations.SerializedName

class FavoritesNumber {
    @SerializedName("count")
    var count: Int = 0
}
