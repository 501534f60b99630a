/*
 * Tracks liked news by newsId in an ORMLite table kept near MAX_ITEMS rows, using the
 * companion-held dao that every construction sets from DBHelper. add replaces any row for the same
 * newsId, trims the oldest entries and saves the new one. removeByNewsId and existsByNewsId query
 * the same column.
 */
package app.db.dao

import com.j256.ormlite.dao.Dao
import java.sql.SQLException
import app.news.LikeNewsRecord

class LikeNewsRepository : Repository<LikeNewsRecord> {
  init {
    dao = DBHelper.getDao(LikeNewsRecord::class.java)
  }

  @Throws(SQLException::class)
  override fun clear() {
    val all = findAll()
    all.forEach {
      dao.delete(it)
    }
  }

  override fun add(t: LikeNewsRecord) {
    t.lastModified = System.currentTimeMillis()
    // 先删除相同的记录
    val arg = dao.queryBuilder().where()
    arg.eq("newsId", t.newsId)
    val result = arg.query()
    if (result != null && result.isNotEmpty()) {
      dao.delete(result)
    }
    // 删除多余的记录
    val all = queryLatest()
    if (all != null && all.size > MAX_ITEMS) {
      val list = all.subList(0, MAX_ITEMS / 3)
      dao.delete(list)
    }
    // 保存新记录
    dao.createOrUpdate(t)
  }

  @Throws(SQLException::class)
  override fun delete(t: LikeNewsRecord) {
    dao.delete(t)
  }

  fun removeByNewsId(newsId: Int) {
    val arg = dao.queryBuilder().where()
    arg.eq("newsId", newsId)
    val result = arg.query()
    if (result != null && result.isNotEmpty()) {
      dao.delete(result)
    }
  }

  fun existsByNewsId(newsId: Int): Boolean {
    val arg = dao.queryBuilder().where()
    arg.eq("newsId", newsId)
    // queryForFirst fetches at most one match, so this answers presence without loading every row
    // for the newsId.
    return arg.queryForFirst() != null
  }

  fun queryLatest(): MutableList<LikeNewsRecord>? {
    return try {
      return dao.queryBuilder().orderBy("lastModified", true).query()
    } catch (e: java.sql.SQLException) {
      e.printStackTrace()
      null
    }
  }

  @Throws(SQLException::class)
  override fun update(t: LikeNewsRecord) {
    dao.update(t)
  }

  @Throws(SQLException::class)
  override fun findAll(): List<LikeNewsRecord> {
    return dao.queryForAll()
  }

  companion object {
    lateinit var dao: Dao<LikeNewsRecord, Int>

    const val MAX_ITEMS = 50
  }
}
