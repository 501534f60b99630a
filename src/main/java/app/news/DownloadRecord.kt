/*
 * Serves both as a Gson model for a program item and as an ORMLite row in the download_record
 * table, so one object can go from a network response into local storage. Only properties carrying
 * @DatabaseField are stored, and the rest hold their defaults when a row is read back. Gson maps
 * the keys named in @SerializedName, while the unannotated progress fields exist only in memory.
 */
package app.news

import com.TortaRen.ChinaAlbanianNews.model.HostDetailBean
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "download_record")
class DownloadRecord {
    @SerializedName("programUrl")
    @DatabaseField(columnName = "programUrl")
     var programUrl: String = ""
    @SerializedName("title")
    @DatabaseField(columnName = "title")
     var title: String = ""
    @SerializedName("programTitle")
    @DatabaseField(columnName = "programTitle")
     var programTitle: String = ""
    @SerializedName("day")
    @DatabaseField(columnName = "day")
     var day: String = ""
    /**
     * length has no column, so it is lost after a save and reload. The same holds for the ad
     * fields, hosts and canDownload.
     */
    @SerializedName("length")
     var length: String = ""
    @SerializedName("categoryId")
    @DatabaseField(columnName = "categoryId")
     var categoryId: String = ""
    @SerializedName("programId")
    @DatabaseField(columnName = "programId")
     var programId: String = ""
    @SerializedName("adImageUrl")
     var adImageUrl: String = ""
    @SerializedName("adText")
     var adText: String = ""
    @SerializedName("adInfoUrl")
     var adInfoUrl: String = ""
    @SerializedName("time")
    @DatabaseField(columnName = "time")
     var time: String = ""
    /**
     * Null when the JSON lacks hosts; it is not stored, so records loaded from the table have null
     * here.
     */
    @SerializedName("hosts")
     var hosts: MutableList<HostDetailBean>? = null
    @SerializedName("mediaUrl")
    @DatabaseField(columnName = "mediaUrl")
     var mediaUrl: String = ""
    @SerializedName("programType")
    @DatabaseField(columnName = "programType")
     var programType: String = ""
          /**
           * downloadId is the table's primary key (id = true), so it must be set and unique before
           * saving. ORMLite finds and updates rows by this value; the id column below is an
           * ordinary field.
           */
          @DatabaseField(columnName = "downloadId", id = true)
     var downloadId: String = ""
   @DatabaseField(columnName = "downloadState")var   downloadState: Int = 0
   @SerializedName("hasDocument")
    @DatabaseField(columnName = "hasDocument")var  hasDocument: Int = 0
    @SerializedName("isFavorite")
    @DatabaseField(columnName = "isFavorite")
var isFavorite: String = ""
    @SerializedName("favoriteId")
    @DatabaseField(columnName = "favoriteId")
     var favoriteId: String = ""
    @SerializedName("id")
    @DatabaseField(columnName = "id")
     var id: String = ""
    @SerializedName("info")
    @DatabaseField(columnName = "info")
     var info: String = ""
    @SerializedName("canDownload")
     var canDownload: String = ""
    @SerializedName("baseId")
    @DatabaseField(columnName = "baseId")
     var baseId: String = ""
    @SerializedName("detail")
    @DatabaseField(columnName = "detail")
     var detail: String = ""
    @SerializedName("hasSong")
    @DatabaseField(columnName = "hasSong")
     var hasSong: Int = 0
     var newItem: Int = 0
     var hasRead: Int = 0
     var max: Long = 0
     var progress: Long = 0
     var downloading: Boolean = false

    /**
     * Output is labelled MoreDetailBean, and hosts prints through the list's own toString.
     */
    override fun toString(): String {
        return "MoreDetailBean(programUrl='" + programUrl + "', title='" + title + "', programTitle='" + programTitle + "', day='" + day + "', length='" + length + "', categoryId='" + categoryId + "', programId='" + programId + "', adImageUrl='" + adImageUrl + "', adText='" + adText + "', adInfoUrl='" + adInfoUrl + "', time='" + time + "', hosts=" + hosts + ", mediaUrl='" + mediaUrl + "', programType='" + programType + "', downloadId='" + downloadId + "', downloadState=" + downloadState + ", hasDocument=" + hasDocument + ", isFavorite='" + isFavorite + "', favoriteId='" + favoriteId + "', id='" + id + "', info='" + info + "', canDownload='" + canDownload + "', baseId='" + baseId + "', detail='" + detail + "', hasSong=" + hasSong + ", newItem=" + newItem + ", hasRead=" + hasRead + ", max=" + max + ", progress=" + progress + ")"
    }
}
