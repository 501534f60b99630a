/*
 * ORMLite row recording a liked news item by id and title, with a lastModified value.
 */
package app.news

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "LikeNewsRecord")
class LikeNewsRecord {

    /**
     * Stored in a column named order. allowGeneratedIdInsert inserts a nonzero id as given, while
     * 0 lets the database assign one.
     */
    @DatabaseField(columnName = "order", generatedId = true, allowGeneratedIdInsert = true)
     var id: Int = 0

    @DatabaseField(columnName = "newsId")
     var newsId: Int = 0

    @DatabaseField(columnName = "lastModified")
     var lastModified: Long = 0

    @DatabaseField(columnName = "newsTitle")
     var newsTitle: String = ""

}
