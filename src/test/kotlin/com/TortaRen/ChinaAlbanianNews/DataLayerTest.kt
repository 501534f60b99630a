/*
 * Checks the layer below the screens: how the API client builds and signs each request, which
 * calls it refuses without a session, and how the history, likes and category stores, the user
 * settings, the cache and the size formatter keep their values. The API and settings objects are
 * fetched from the Koin context on every access. Network tests go through the server inherited
 * from AppTest and read back the requests it recorded. Store tests construct their repositories
 * directly.
 */
package com.TortaRen.ChinaAlbanianNews

import app.api.ApiClient
import app.api.ResponseCallback
import app.db.dao.CategoryRepository
import app.db.dao.ContentItemRepository
import app.db.dao.LikeNewsRepository
import app.news.LikeNewsRecord
import app.news.UserSettings
import com.TortaRen.ChinaAlbanianNews.model.CategoryItem
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.TortaRen.ChinaAlbanianNews.model.TempUserModel
import com.TortaRen.ChinaAlbanianNews.network.response.GetNavigateResponse
import com.TortaRen.ChinaAlbanianNews.util.CacheManager
import com.TortaRen.ChinaAlbanianNews.util.FileSizeUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.robolectric.RuntimeEnvironment
import response.BaseResponse
import stubs.server.NewsServer
import java.util.Locale

class DataLayerTest : AppTest() {

    /**
     * A getter, not a stored value: each read asks the Koin context again, so this test object
     * never keeps an object from an earlier context.
     */
    private val api: ApiClient get() = KoinContextHandler.get().get()
    private val settings: UserSettings get() = KoinContextHandler.get().get()

    /**
     * Turns the callback call into a plain return: the callback stores the reply and sets done,
     * and waitUntil holds the test until then. Only onSuccess is overridden, so an error reply
     * never sets done and the wait runs out. The first argument, 1, comes back as data.level in
     * the request checked below.
     */
    private fun navigate(): GetNavigateResponse? {
        var reply: GetNavigateResponse? = null
        var done = false
        api.getNavigate(1, 0, object : ResponseCallback<GetNavigateResponse> {
            override fun onSuccess(response: GetNavigateResponse?) {
                reply = response
                done = true
            }
        })
        waitUntil { done }
        return reply
    }

    @Test
    fun requestsCarryTheEnvelopeSignedOverDataAndServerDate() {
        settings.saveLogin(null, "s1", "ann", "")
        assertEquals(1, navigate()!!.status)
        // Takes the last matching request, which is the one this navigate call just sent.
        val sent = server.requests.last { it.path == "navi/naviList" }.json!!
        assertEquals("s1", sent.get("session").asString)
        assertEquals(0, sent.get("os").asInt)
        assertEquals(settings.date, sent.get("date").asString)
        assertEquals(1, sent.getAsJsonObject("data").get("level").asInt)
        // The stub server's own sign function is run over the data object and the client's
        // serverDate. The client must therefore sign with serverDate, not with the date field it
        // also sends.
        assertEquals(NewsServer.sign(sent.getAsJsonObject("data"), api.serverDate), sent.get("sign").asString)
        // A sign made with another date is refused by the server.
        api.serverDate = "20000101"
        // Status 1 meant success above. A status of 0 comes back once the date used for signing no
        // longer matches the server's.
        assertEquals(0, navigate()!!.status)
    }

    @Test
    fun commentsAndCommentLikesFailAtOnceWithoutASession() {
        val errors = ArrayList<String?>()
        // Only onError records anything. A success would leave the list short and fail the
        // comparison below.
        val callback = object : ResponseCallback<BaseResponse> {
            override fun onSuccess(response: BaseResponse?) {}
            override fun onError(e: Throwable?) {
                errors.add(e?.message)
            }
        }
        api.postComment(1, "t", "hello", 1, callback)
        api.likeComment(1, 2, callback)
        // No wait comes before this check, so both errors must be delivered inside the calls
        // themselves.
        assertEquals(listOf("require login", "require login"), errors)
        assertTrue(server.requests.none { it.path.startsWith("comment/") })
    }

    @Test
    fun historyKeepsOneRowPerItemNewestFirstAndAtMostFifty() {
        val history = ContentItemRepository()
        // Sixty distinct ids are added, then id 60 again. The repeat must move the existing row to
        // the top rather than add a second row.
        for (i in 1..60) history.add(ContentItem().apply { id = i; title = "item $i" })
        history.add(ContentItem().apply { id = 60; title = "again" })
        val rows = history.queryOrdered(false)!!
        assertTrue(rows.size <= ContentItemRepository.MAX_ITEMS)
        // Newest first: id 60 was added last, then comes 59. The row count stays within MAX_ITEMS.
        assertEquals(listOf(60, 59), rows.take(2).map { it.id })
        assertEquals(1, rows.count { it.id == 60 })
    }

    @Test
    fun likesAreKeptPerNews() {
        val likes = LikeNewsRepository()
        // The same newsId is added twice. Only one record may be kept, and removing by that id
        // must leave none.
        likes.add(LikeNewsRecord().apply { newsId = 7 })
        likes.add(LikeNewsRecord().apply { newsId = 7 })
        assertTrue(likes.existsByNewsId(7))
        assertEquals(1, likes.findAll().size)
        likes.removeByNewsId(7)
        assertFalse(likes.existsByNewsId(7))
    }

    @Test
    fun categoriesComeBackInTheirSavedOrderAndAnEmptyUpdateKeepsThem() {
        settings.updateCategories(arrayListOf(CategoryItem().apply { id = 5 }, CategoryItem().apply { id = 3 }))
        // The order 5 then 3 is stored as given, not sorted. The empty list that follows must
        // leave the stored categories in place rather than wipe them.
        settings.updateCategories(arrayListOf())
        assertEquals(listOf(5, 3), CategoryRepository().findAll().map { it.id })
    }

    @Test
    fun sessionFallsBackToTheTemporaryUserAndThemeIsKept() {
        // A temporary user is saved first. The login saved next takes precedence in activeSession.
        // Clearing the login makes hasSession false, but activeSession falls back to the temporary
        // session.
        settings.saveTempUser(null, TempUserModel().apply { session = "temp"; username = "guest" })
        settings.saveLogin(RuntimeEnvironment.getApplication(), "login", "ann", "a.png")
        assertEquals("login", settings.activeSession)
        settings.clearLogin(RuntimeEnvironment.getApplication())
        assertFalse(settings.hasSession())
        assertEquals("temp", settings.activeSession)
        settings.applyTheme("grey")
        // A new UserSettings instance reads the grey theme back, so applyTheme must persist it,
        // not just set it on the Koin instance.
        assertTrue(UserSettings().isGreyTheme)
    }

    @Test
    fun cacheStoresAnObjectAndClearingEmptiesIt() {
        val context = RuntimeEnvironment.getApplication()
        CacheManager.get(context).putObject("navigation", GetNavigateResponse().apply { message = "kept" })
        assertEquals("kept", (CacheManager.get(context).getObject("navigation") as GetNavigateResponse).message)
        // After one object is stored the size must be positive. After clearCache, both the size
        // and the lookup must report nothing.
        assertTrue(CacheManager.getCacheSize(context) > 0)
        CacheManager.clearCache(context)
        assertEquals(0L, CacheManager.getCacheSize(context))
        assertNull(CacheManager.get(context).getObject("navigation"))
    }

    @Test
    fun aSizeInAUnitComesOutUnderALocaleWithADecimalComma() {
        val locale = Locale.getDefault()
        // The default locale is switched to one that writes decimals with a comma, and it is
        // restored in finally so later tests keep theirs.
        Locale.setDefault(Locale("sq", "AL"))
        try {
            // 1536 bytes in KB is 1536 / 1024 = 1.5. The result must be that number even though
            // this locale prints it with a comma.
            assertEquals(1.5, FileSizeUtil.formatSizeInUnit(1536, FileSizeUtil.UNIT_KB), 0.0)
        } finally {
            Locale.setDefault(locale)
        }
    }
}
