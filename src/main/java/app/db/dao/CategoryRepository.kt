/*
 * Stores category items through an ORMLite DAO kept in the companion object, and every
 * construction reassigns it from DBHelper, so an instance must exist before the dao is used.
 * findAll sorts ascending by the orders column.
 */
package app.db.dao

import com.TortaRen.ChinaAlbanianNews.model.CategoryItem
import com.j256.ormlite.dao.Dao
import java.sql.SQLException
import com.j256.ormlite.table.TableUtils

class CategoryRepository : Repository<CategoryItem> {
  init {
    dao = DBHelper.getDao(CategoryItem::class.java)
  }

  @Throws(SQLException::class)
  override fun add(t: CategoryItem) {
    dao.create(t)
  }

  /**
   * An empty list leaves the stored categories untouched; otherwise the table is cleared first,
   * then all updates are inserted in one create call.
   */
  fun replaceAll(updates: MutableList<CategoryItem>) {
    if (updates.isNotEmpty()) {
      clear()
      dao.create(updates)
    }
  }

  @Throws(SQLException::class)
  override fun delete(t: CategoryItem) {
    dao.delete(t)
  }

  @Throws(SQLException::class)
  override fun update(t: CategoryItem) {
    dao.update(t)
  }

  override fun findAll(): List<CategoryItem> {
    return dao.queryBuilder().orderBy("orders", true).query()
  }

  @Throws(SQLException::class)
  override fun clear() {
    // Clears the whole table through TableUtils rather than deleting rows one by one.
    TableUtils.clearTable(DBHelper.getConnectionSource(), CategoryItem::class.java)
  }

  companion object {
    lateinit var dao: Dao<CategoryItem, Int>
  }
}
