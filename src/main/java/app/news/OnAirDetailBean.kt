/*
 * Holds the detail record of one on-air item as Gson maps it from JSON, with each field bound to
 * its key by @SerializedName. Text fields start as empty strings and list fields as null, so a key
 * absent from the payload leaves that default in place. The has and can fields are integers rather
 * than booleans, and toString renders the whole record for logging.
 */
package app.news

import com.TortaRen.ChinaAlbanianNews.model.HostDetailBean
import com.google.gson.annotations.SerializedName

class OnAirDetailBean {


    @SerializedName("adImageUrl")
    var adImageUrl: String = ""
    @SerializedName("adInfoUrl")
    var adInfoUrl: String = ""
    @SerializedName("adText")
    var adText: String = ""
    @SerializedName("categoryId")
    var categoryId: String = ""
    /**
     * The JSON key "id" lands in onAirId, so Kotlin code reads onAirId while the payload and
     * toString both call it id.
     */
    @SerializedName("id")
    var onAirId: String = ""
    @SerializedName("day")
    var day: String = ""
    @SerializedName("info")
    var info: String = ""
    @SerializedName("mediaUrl")
    var mediaUrl: String = ""
    @SerializedName("mediaUrl2")
    var mediaUrl2: String = ""
    @SerializedName("programUrl")
    var programUrl: String = ""
    @SerializedName("programId")
    var programId: String = ""
    @SerializedName("startTime")
    var startTime: String = ""
    @SerializedName("stopTime")
    var stopTime: String = ""
    @SerializedName("title")
    var title: String = ""
    @SerializedName("context")
    var context: String = ""
    @SerializedName("isFavorite")
    var isFavorite: String = ""
    @SerializedName("favoriteId")
    var favoriteId: String = ""
    @SerializedName("length")
    var length: String = ""
    @SerializedName("programState")
    var programState: String = ""
    /**
     * A missing key leaves these integer fields at 0; what each non-zero value means is set by the
     * payload.
     */
    @SerializedName("hasProgramList")
    var hasProgramList: Int = 0
    @SerializedName("hasSong")
    var hasSong: Int = 0
    @SerializedName("hasDocument")
    var hasDocument: Int = 0
    /**
     * history and selection both hold DownloadRecord lists and stay null, not empty, when the
     * payload omits them, so readers must null-check all three lists here.
     */
    @SerializedName("history")
    var history: List<DownloadRecord>? = null
    @SerializedName("hosts")
    var hosts: List<HostDetailBean>? = null
    @SerializedName("selection")
    var selection: List<DownloadRecord>? = null
    @SerializedName("canDownload")
    var canDownload: Int = 0
    @SerializedName("programTitle")
    var programTitle: String = ""
    @SerializedName("messageAuthorization")
    var messageAuthorization: String = ""
    @SerializedName("category")
    var category: String = ""
    var sign: String? = null

    /**
     * Strings are wrapped in single quotes while Ints, lists and sign are not, and a null list or
     * sign prints as null. The order differs from the declarations, with hasProgramList, hasSong
     * and category last.
     */
    override fun toString(): String {
        return "OnAirDetailBean(" +
                "adImageUrl='" + adImageUrl + '\'' +
                ", adInfoUrl='" + adInfoUrl + '\'' +
                ", adText='" + adText + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", id='" + onAirId + '\'' +
                ", day='" + day + '\'' +
                ", info='" + info + '\'' +
                ", mediaUrl='" + mediaUrl + '\'' +
                ", mediaUrl2='" + mediaUrl2 + '\'' +
                ", programUrl='" + programUrl + '\'' +
                ", programId='" + programId + '\'' +
                ", startTime='" + startTime + '\'' +
                ", stopTime='" + stopTime + '\'' +
                ", title='" + title + '\'' +
                ", context='" + context + '\'' +
                ", isFavorite='" + isFavorite + '\'' +
                ", favoriteId='" + favoriteId + '\'' +
                ", length='" + length + '\'' +
                ", programState='" + programState + '\'' +
                ", hasDocument=" + hasDocument +
                ", history=" + history +
                ", hosts=" + hosts +
                ", selection=" + selection +
                ", canDownload=" + canDownload +
                ", programTitle='" + programTitle + '\'' +
                ", messageAuthorization='" + messageAuthorization + '\'' +
                ", sign=" + sign +
                ", hasProgramList=" + hasProgramList +
                ", hasSong=" + hasSong +
                ", category='" + category + '\'' +
                ')'
    }


}
