/*
 * Every DAO and the connection source come from open(), which builds the helper against
 * AppController.instance and builds it again only if that instance changes.
 */
package app.db.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.news.LikeNewsRecord
import com.TortaRen.ChinaAlbanianNews.AppController
import com.TortaRen.ChinaAlbanianNews.model.CategoryItem
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import entity.DingRecord

/**
 * The app's one SQLite database, opened on first use, with a table for each repository.
 */
object DBHelper {

    /**
     * onCreate makes a table for each class listed here, skipping any table that already exists.
     */
    private val tables = listOf(ContentItem::class.java, CategoryItem::class.java, LikeNewsRecord::class.java, DingRecord::class.java)

    private var owner: Context? = null
    private lateinit var helper: OrmLiteSqliteOpenHelper

    /**
     * The helper of the running application, opened on first use.
     */
    @Synchronized
    private fun open(): OrmLiteSqliteOpenHelper {
        // This is an identity check: the first call finds owner null, so helper is always set
        // before it is read.
        if (owner !== AppController.instance) {
            owner = AppController.instance
            helper = object : OrmLiteSqliteOpenHelper(AppController.instance, "news.db", null, 1) {
                override fun onCreate(database: SQLiteDatabase?, connectionSource: ConnectionSource?) {
                    tables.forEach { TableUtils.createTableIfNotExists(connectionSource, it) }
                }

                // onCreate runs only when news.db is first created, and this does nothing, so a
                // class added to tables gets no table in an existing database.
                override fun onUpgrade(database: SQLiteDatabase?, connectionSource: ConnectionSource?, oldVersion: Int, newVersion: Int) {
                }
            }
        }
        return helper
    }

    fun <T> getDao(clazz: Class<T>): Dao<T, Int> = open().getDao(clazz)

    fun getConnectionSource(): ConnectionSource = open().connectionSource
}
