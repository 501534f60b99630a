package content

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One comment of comment/commentList. id is the comment's own id and newsId the item it belongs
 * to; liked is set locally once this user has liked it.
 */
class Comment : Serializable {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("newsId")
    var newsId: Int = 0

    @SerializedName("authorId")
    var authorId: Int = 0

    @SerializedName("content")
    var content: String = ""

    @SerializedName("time")
    var time: String = ""

    @SerializedName("username")
    var username: String = ""

    @SerializedName("avatar")
    var avatar: String = ""

    @SerializedName("likeNum")
    var likeNum: Int = 0

    /**
     * Without SerializedName, Gson still maps a JSON key named liked; false when it is absent.
     */
    var liked: Boolean = false
}
