/*
 * Gson model for one notification with text, picture, category, date, a numeric type and a url.
 * All fields default to 0 or empty strings, and toString lists each of them for logging.
 */
package app.news

import com.google.gson.annotations.SerializedName

class NotificationItem {
    @SerializedName("content")
     var content: String = ""

    @SerializedName("title")
     var title: String = ""

    @SerializedName("id")
     var id: Int = 0

    @SerializedName("pic")
     var pic: String = ""

    @SerializedName("type")
     var type: Int = 0

    @SerializedName("url")
     var url: String = ""

    @SerializedName("category")
     var category: String = ""

    @SerializedName("date")
     var date: String = ""

    override fun toString(): String {
        return "NotificationItem(content='" + content + "', title='" + title + "', id=" + id + ", pic='" + pic + "', type=" + type + ", url='" + url + "', category='" + category + "', date='" + date + "')"
    }
}
