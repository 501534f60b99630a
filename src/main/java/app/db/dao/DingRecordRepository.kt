/*
 * Stores ding records through a companion-held dao set by each construction, and uses them to flag
 * loaded comments as liked.
 */
package app.db.dao

import com.j256.ormlite.dao.Dao
import content.Comment
import entity.DingRecord
import java.sql.SQLException

class DingRecordRepository : Repository<DingRecord> {
  init {
    dao = DBHelper.getDao(DingRecord::class.java)
  }

  @Throws(SQLException::class)
  override fun clear() {
    val all = findAll()
    all.forEach {
      dao.delete(it)
    }
  }

  override fun add(t: DingRecord) {
    dao.createOrUpdate(t)
  }

  /**
   * Every comment is checked against every stored record on both newsId and comment id. Matches
   * get liked = true, others keep their value, and the same list comes back mutated.
   */
  fun markDinged(comments: List<Comment>): List<Comment> {
    val record = findAll()
    comments.forEach {
      record.forEach { r ->
        if (r.newsId == it.newsId && r.commentId == it.id) {
          it.liked = true
        }
      }
    }
    return comments
  }

  @Throws(SQLException::class)
  override fun delete(t: DingRecord) {
    dao.delete(t)
  }

  @Throws(SQLException::class)
  override fun update(t: DingRecord) {
    dao.update(t)
  }

  override fun findAll(): List<DingRecord> {
    return dao.queryForAll()
  }

  companion object {
    lateinit var dao: Dao<DingRecord, Int>
  }
}
