package app.news

import com.google.gson.annotations.SerializedName

/**
 * Reply of favorite/favorite: the id of the favourite record, which removing it needs.
 */
class Favorite {
    /**
     * Stays 0 when the reply carries no favoriteId, because Gson leaves missing fields at their
     * initial value.
     */
    @SerializedName("favoriteId")
    var favoriteId: Int = 0
}
