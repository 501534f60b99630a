package app.news

import com.google.gson.annotations.SerializedName

/**
 * Reply of detail/praiseNum: how many are watching a live item.
 */
class ViewerCount {
    /**
     * Stays 0 when the reply has no count, which reads the same as nobody watching.
     */
    @SerializedName("count")
    var count: Int = 0
}
