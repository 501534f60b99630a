/*
 * Opens feed items through ContentNavigator and checks what each leads to. For articles this
 * covers the detail page's title, WebView body and photo bridge, like and favourite state kept in
 * ContentRoutes.Store, and sharing. It also covers lane pages with paging, the history, and items
 * that open WebActivity, DetailActivity or a live topic. Items come from the stub server's seeded
 * feed by id, so tests use the data the server answers with. Pages are found by fragment tag
 * ("detail", or a lane's title), and the WebView is the first child of the page's
 * webViewContainer.
 */
package com.TortaRen.ChinaAlbanianNews

import android.content.DialogInterface
import android.content.Intent
import android.net.http.SslCertificate
import android.net.http.SslError
import android.view.MotionEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.detail.ArticleDetailView
import app.news.ContentDetail
import app.news.UserSettings
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.TortaRen.ChinaAlbanianNews.ui.activity.DetailActivity
import com.TortaRen.ChinaAlbanianNews.ui.activity.PhotoViewActivity
import com.TortaRen.ChinaAlbanianNews.ui.activity.WebActivity
import com.TortaRen.ChinaAlbanianNews.util.ContentNavigator
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.server.ContentRoutes
import java.util.Date

/**
 * Opening content (issue 5): the article page, photo viewer, like, favourite, lane page and
 * history, through ContentNavigator as the app's lists call it.
 */
class ContentTest : AppTest() {

    /**
     * Maps the seeded feed entry with that id through Gson; an unknown id makes first throw
     * NoSuchElementException.
     */
    fun item(id: Int): ContentItem = Gson().fromJson(
        server.seed["feed"]!!.getAsJsonArray("items").first { it.asJsonObject.get("id").asInt == id }, ContentItem::class.java)

    fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    fun MainActivity.page(tag: String): View? = supportFragmentManager.findFragmentByTag(tag)?.view

    /**
     * Expects the container's first child to be the WebView; the cast fails otherwise.
     */
    fun View.webView(): WebView = findViewById<FrameLayout>(R.id.webViewContainer).getChildAt(0) as WebView

    /**
     * The resource id the drawable was loaded from, compared against R.mipmap values.
     */
    fun ImageView.icon(): Int = shadowOf(drawable).createdFromResId

    /**
     * Casts the server's "content" state to the store holding likes and favourites.
     */
    fun store(): ContentRoutes.Store = server.state["content"] as ContentRoutes.Store

    @Test
    fun anArticleOpensWithItsTitleAndBodyAndItsPhotosOpenTheViewer() {
        val act = main()
        ContentNavigator.openContent(act, item(1001))
        waitUntil { act.page("detail")?.findViewById<TextView>(R.id.textTime)?.text?.startsWith("ATA") == true }
        val page = act.page("detail")!!
        assertEquals("Tirana opens its new city library", page.findViewById<TextView>(R.id.textTitle).text)
        // The body goes in through loadDataWithBaseURL, so its HTML is read from the shadow.
        assertTrue(shadowOf(page.webView()).lastLoadDataWithBaseURL.data.contains("reading room for three hundred readers"))

        // Calling the page's "ImageClick" JavaScript interface directly acts as a tap on a picture
        // in the HTML.
        val bridge = shadowOf(page.webView()).getJavascriptInterface("ImageClick") as ArticleDetailView.ImageJsBridge
        bridge.openImage("${server.baseUrl}/pic/1001-children.jpg")
        val viewer = shadowOf(act).nextStartedActivity
        assertEquals(PhotoViewActivity::class.java.name, viewer.component!!.className)
        // Two images and position 1: the tapped picture is the second of the article's two.
        assertEquals(2, (viewer.getSerializableExtra("images") as List<*>).size)
        assertEquals(1, viewer.getIntExtra("pos", 0))
    }

    @Test
    fun aPageWithACertificateErrorIsNotLoadedWhateverTheUserTaps() {
        val act = main()
        ContentNavigator.openContent(act, item(1001))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val web = act.page("detail")!!.webView()
        val answers = ArrayList<String>()
        // Records each answer the page gives the handler.
        val handler = object : SslErrorHandler() {
            override fun proceed() { answers.add("proceed") }
            override fun cancel() { answers.add("cancel") }
        }
        val error = SslError(SslError.SSL_UNTRUSTED, SslCertificate("news.example", "unknown", Date(), Date()), "https://news.example/")
        shadowOf(web).webViewClient.onReceivedSslError(web, handler, error)
        // Even the dialog's positive button must lead only to cancel.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(listOf("cancel"), answers)
    }

    @Test
    fun anArticlesCategoryIsRead() {
        assertEquals("Albania", Gson().fromJson("""{"id": 1001, "category": "Albania"}""", ContentDetail::class.java).category)
    }

    @Test
    fun thePhotoViewerStartsAtItsPictureAndATapClosesIt() {
        val intent = Intent().putExtra("images", arrayListOf("${server.baseUrl}/pic/a.jpg", "${server.baseUrl}/pic/b.jpg")).putExtra("pos", 1)
        val viewer = Robolectric.buildActivity(PhotoViewActivity::class.java, intent).setup().get()
        val pager = viewer.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(1, pager.currentItem)
        val photo = pager.getChildAt(0)
        // A down and an up at the same point 50 ms apart form a tap, which must finish the viewer.
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun aLikeTurnsOnAndIsRememberedOnReopening() {
        val act = main()
        ContentNavigator.openContentWithList(act, item(1201), null, true)
        waitUntil { server.requests.any { it.path == "detail/detailInfo" } }
        act.page("detail")!!.findViewById<ImageView>(R.id.button_like).performClick()
        waitUntil { act.page("detail")!!.findViewById<ImageView>(R.id.button_like).icon() == R.mipmap.good_fill }
        // The store's like set for "0:1201" must contain the active session key.
        assertTrue(store().likes["0:1201"]!!.contains(KoinContextHandler.get().get<UserSettings>().activeSession))

        act.onBackPressed()
        ContentNavigator.openContentWithList(act, item(1201), null, true)
        // On reopening, one idle is enough: the icon is checked without polling.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(R.mipmap.good_fill, act.page("detail")!!.findViewById<ImageView>(R.id.button_like).icon())
    }

    @Test
    fun aFavouriteIsAddedThenRemovedOnTheServerAndTheIconFollows() {
        val act = main()
        ContentNavigator.openContent(act, item(1001))
        waitUntil { server.requests.any { it.path == "detail/detailInfo" } }
        val button = act.page("detail")!!.findViewById<ImageView>(R.id.button_favorite)
        button.performClick()
        waitUntil { button.icon() == R.mipmap.heart_red }
        // single() twice: exactly one user with exactly one favourite, whose second field is the
        // article id.
        assertEquals(1001, store().favorites.values.single().single().second)
        button.performClick()
        waitUntil { button.icon() == R.mipmap.heart_black }
        // After the second click that user's list is empty.
        assertTrue(store().favorites.values.single().isEmpty())
    }

    @Test
    fun shareOffersTheTitleAndLinkThroughTheSystemSheet() {
        val act = main()
        ContentNavigator.openContent(act, item(1001))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        act.page("detail")!!.findViewById<View>(R.id.button_share_2).performClick()
        val chooser = shadowOf(act).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text carries the title and ends with the shareInfo link for id 1001.
        assertTrue(text.contains("Tirana opens its new city library") && text.endsWith("shareInfo?id=1001"))
    }

    @Test
    fun aLaneItemOpensTheLanePageAndItsNextPage() {
        val act = main()
        val lane = item(1013)
        ContentNavigator.openContent(act, lane)
        // A lane page is tagged with the lane's title.
        fun list() = act.page(lane.title)?.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list()?.adapter?.itemCount == 20 }
        assertTrue(shadowOf(act.page(lane.title)!!.webView()).lastLoadDataWithBaseURL.data.contains("old trade road"))

        val scroll = act.page(lane.title)!!.findViewById<NestedScrollView>(R.id.whole_view)
        // Scrolling the NestedScrollView to its content's full height reaches the end and loads
        // the next page: 24 items, 4 more than 20.
        scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight)
        waitUntil { list()!!.adapter!!.itemCount == 24 }
    }

    @Test
    fun aLanePagesFailedNextPageIsAskedForAgainAndTheLaneStartsOverWhenShownAgain() {
        val act = main()
        val lane = item(1013)
        ContentNavigator.openContent(act, lane)
        fun list() = act.page(lane.title)?.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list()?.adapter?.itemCount == 20 }
        // The next detailList request gets "unavailable" and re-registers the normal routes at
        // once, so only that request fails.
        server.on("detail/detailList") { ContentRoutes.register(server); "unavailable" }
        val scroll = act.page(lane.title)!!.findViewById<NestedScrollView>(R.id.whole_view)
        // Each poll with fewer than 24 items scrolls to the top and back to the end to ask again.
        waitUntil { list()!!.adapter!!.itemCount == 24 || run { scroll.scrollTo(0, 0); scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight); false } }
        // Page 1, the failed page 2, then page 2 again: the failure did not advance the page
        // number.
        assertEquals(listOf(1, 2, 2), server.requests.filter { it.path == "detail/detailList" }.map { it.int("page") })

        // An article over the lane page and back: the page's view is made again from page one.
        ContentNavigator.openContent(act, item(1001))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        act.onBackPressed()
        // Back to 20 items, reloaded from page one.
        waitUntil { list()?.adapter?.itemCount == 20 }
    }

    @Test
    fun openedItemsFillTheHistoryNewestFirst() {
        val act = main()
        // 1001 is opened twice; the short sleeps keep the open times apart.
        for (id in listOf(1001, 1002, 1001)) {
            ContentNavigator.openContent(act, item(id))
            Thread.sleep(5)
        }
        // queryOrdered(false) lists newest first; 1001 appears once, ahead of 1002.
        assertEquals(listOf(1001, 1002), ContentNavigator.history.queryOrdered(false)!!.map { it.id })
    }

    @Test
    fun webAndNotYetLiveItemsOpenNoArticle() {
        val act = main()
        ContentNavigator.openContent(act, item(1011))
        // Item 1011 starts WebActivity instead of an article page.
        assertEquals(WebActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        ContentNavigator.openContent(act, item(1014))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Item 1014 subscribes to the topic "live_1014" and adds no "living" fragment.
        assertTrue(FirebaseMessaging.getInstance().topics.contains("live_1014"))
        assertNull(act.supportFragmentManager.findFragmentByTag("living"))
    }

    @Test
    fun outsideTheMainScreenAnArticleOpensItsOwnActivity() {
        val web = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        // Outside MainActivity, ContentNavigator starts DetailActivity; the started intent is then
        // used to build that activity.
        ContentNavigator.openContent(web, item(1001))
        val started = shadowOf(web).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, started.component!!.className)
        val page = Robolectric.buildActivity(DetailActivity::class.java, started).setup().get()
        assertEquals("Tirana opens its new city library", page.findViewById<TextView>(R.id.textTitle).text)
    }

    @Test
    fun leavingAFullscreenVideoFitsTheArticleToTheSystemBarsAgain() {
        // The item travels as the "item" extra.
        val intent = Intent(RuntimeEnvironment.getApplication(), DetailActivity::class.java).putExtra("item", item(1001))
        val page = Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
        val chrome = shadowOf(page.window.decorView.webView()).webChromeClient
        chrome.onShowCustomView(View(page), null)
        // Showing a custom view, as fullscreen video does, stops the window fitting the system
        // bars; hiding it must restore that.
        assertFalse(page.window.decorFitsSystemWindows())
        chrome.onHideCustomView()
        assertTrue(page.window.decorFitsSystemWindows())
    }
}
