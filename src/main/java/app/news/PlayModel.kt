/*
 * Holds one playable entry in mutable properties, with identity for equals and hashCode resting
 * only on url, id and title.
 */
package app.news

class PlayModel {

    var url: String = ""

    var id: Int = 0
    var programId: Int = 0

    var title: String = ""
    var programTitle: String = ""
    var albumPic: String = ""
    var info: String = ""
    var date: String = ""
    var time: String = ""
    var type: String = ""
    var favorite: Boolean = false
    var favoriteId: Int = 0

    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true
        // Two models that differ only in favorite, favoriteId or the other fields are equal, and a
        // subclass instance never equals a PlayModel because javaClass must match.
        return if (obj == null || javaClass != obj.javaClass) false else url == (obj as PlayModel).url && id == obj.id && title == obj.title
    }

    override fun hashCode(): Int {
        // Computes 31 * (31 * url.hashCode() + id) + title.hashCode(), matching equals; with url
        // and title hashes 1 and 2 and id 5 that is 31 * 36 + 2 = 1118.
        var result = url.hashCode()
        result = 31 * result + id
        result = 31 * result + title.hashCode()
        return result
    }

    override fun toString(): String {
        // The Int fields id, programId and favoriteId are printed inside quotes like the strings.
        return "PlayModel(" +
                "url='" + url + '\'' +
                ", id='" + id + '\'' +
                ", programId='" + programId + '\'' +
                ", title='" + title + '\'' +
                ", programTitle='" + programTitle + '\'' +
                ", albumPic='" + albumPic + '\'' +
                ", info='" + info + '\'' +
                ", date='" + date + '\'' +
                ", time='" + time + '\'' +
                ", type='" + type + '\'' +
                ", favorite=" + favorite +
                ", favoriteId='" + favoriteId + '\'' +
                ')'
    }
}
