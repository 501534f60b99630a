package entity

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A comment this user has liked, so it shows as liked when the comments are loaded again.
 */
@DatabaseTable(tableName = "DingRecord")
class DingRecord {
    /**
     * generatedId: the database assigns the id on insert, so new records leave it 0.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    var id: Int = 0

    @DatabaseField(columnName = "newsId")
    var newsId: Int = 0

    @DatabaseField(columnName = "commentId")
    var commentId: Int = 0

    @DatabaseField(columnName = "userId")
    var userId: Int = 0

    @DatabaseField(columnName = "time")
    var time: Long = 0
}
