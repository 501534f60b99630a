/*
 * Holds one community post as parsed by Gson from JSON keys that match the property names. Numbers
 * default to 0 and strings to empty, so a missing key leaves that default in place, and toString
 * renders every field for logging.
 */
package app.news

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class CommunityDetail {
    @SerializedName("contentId")
    var contentId: Int = 0
    @SerializedName("userId")
    var userId: Int = 0
    @SerializedName("likeNum")
    var likeNum: Int = 0
    @SerializedName("collectNum")
    var collectNum: Int = 0
    @SerializedName("state")
    var state: Int = 0


    /**
     * Stays null when the JSON has no files key, so readers must null-check before iterating.
     */
    @SerializedName("files")
    var files: ArrayList<String>? = null

    @SerializedName("isVideo")
    var isVideo: Int = 0

    @SerializedName("userName")
    var userName: String = ""
    @SerializedName("userAvatar")
    var userAvatar: String = ""
    @SerializedName("createTime")
    var createTime: String = ""
    @SerializedName("title")
    var title: String = ""
    @SerializedName("content")
    var content: String = ""

    override fun toString(): String {
        return "CommunityDetail(contentId=" + contentId + ", userId=" + userId + ", userName='" + userName + "', userAvatar='" + userAvatar + "', createTime='" + createTime + "', title='" + title + "', content='" + content + "', likeNum=" + likeNum + ", collectNum=" + collectNum + ", state=" + state + ", files=" + files + ", isVideo=" + isVideo + ")"
    }
}
