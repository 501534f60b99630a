/*
 * Keeps a capped table of content items through a companion-held dao set by each construction. add
 * stamps the item with the current time, drops rows with the same id, trims the oldest rows via
 * queryOrdered and then inserts.
 */
package app.db.dao

import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.j256.ormlite.dao.Dao
import java.sql.SQLException

class ContentItemRepository : Repository<ContentItem> {
  init {
    dao = DBHelper.getDao(ContentItem::class.java)
  }

  @Throws(SQLException::class)
  override fun clear() {
    val all = findAll()
    all.forEach {
      dao.delete(it)
    }
  }

  override fun add(t: ContentItem) {
    t.lastModified = System.currentTimeMillis()
    // 先删除相同的记录
    val arg = dao.queryBuilder().where()
    arg.eq("id", t.id)
    val result = arg.query()
    if (result != null && result.isNotEmpty()) {
      dao.delete(result)
    }
    // 删除多余的记录
    val all = queryOrdered(true)
    // Ascending order puts the oldest rows first: with 51 rows stored, 50 / 3 = 16 go, leaving 35
    // before the insert makes 36. A null list from a failed query skips trimming.
    if (all != null && all.size > MAX_ITEMS) {
      val list = all.subList(0, MAX_ITEMS / 3)
      dao.delete(list)
    }
    // 保存新记录
    dao.create(t)
  }

  @Throws(SQLException::class)
  override fun delete(t: ContentItem) {
    dao.delete(t)
  }

  fun queryOrdered(asc: Boolean): MutableList<ContentItem>? {
    return try {
      return dao.queryBuilder().orderBy("lastModified", asc).query()
    } catch (e: java.sql.SQLException) {
      e.printStackTrace()
      null
    }
  }

  @Throws(SQLException::class)
  override fun update(t: ContentItem) {
    dao.update(t)
  }

  @Throws(SQLException::class)
  override fun findAll(): List<ContentItem> {
    return dao.queryForAll()
  }

  companion object {
    lateinit var dao: Dao<ContentItem, Int>

    const val MAX_ITEMS = 50
  }
}
