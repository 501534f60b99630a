/*
 * Runs the home tab against the test server and checks what it builds: one pager page per
 * category, with a fragment class for each kind of feed. It also checks how a news feed pages and
 * retries, and what happens when a view or screen is made again or torn down. The private helpers
 * open the home tab and pick a page's view, and each test then makes its checks against the
 * recorded server requests and the adapters' row counts. A route replaced with `server.on` is put
 * back with `FeedRoutes.register`, either from inside the handler after one reply or in a
 * `finally` block.
 */
package com.TortaRen.ChinaAlbanianNews.feed

import android.app.Activity
import android.view.LayoutInflater
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import app.adapter.CategoryPagerAdapter
import app.adapter.VideoNewsLaneAdapter
import app.news.UserSettings
import com.TortaRen.ChinaAlbanianNews.AppTest
import com.TortaRen.ChinaAlbanianNews.MainActivity
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.TortaRen.ChinaAlbanianNews.model.LaneItem
import com.TortaRen.ChinaAlbanianNews.ui.fragment.MainFragment
import com.TortaRen.ChinaAlbanianNews.ui.fragment.NewsOnlyFragment
import com.TortaRen.ChinaAlbanianNews.ui.fragment.NewsSubFragment
import com.TortaRen.ChinaAlbanianNews.ui.fragment.VideoNewsSubFragment
import com.TortaRen.ChinaAlbanianNews.ui.fragment.VideoSubFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.FeedRoutes
import ui.holder.LaneHolder
import ui.holder.LaneViewHolder
import ui.holder.BigPicLaneViewHolder
import ui.holder.LiveCardHolder

/** The home tab: its categories and feeds (issue 4). */
class FeedTest : AppTest() {

    /**
     * Builds `MainActivity` through `setup` and finds the home fragment by its tag, which is built
     * from the tab's id. It returns only once the pager adapter has at least one page, so callers
     * can read tabs and child fragments.
     */
    private fun home(): MainFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.findFragmentByTag("tab_${R.id.tab_news}") as MainFragment
        waitUntil { home.requireView().findViewById<ViewPager>(R.id.viewPager).adapter!!.count > 0 }
        return home
    }

    /**
     * Takes the first child fragment of type `T`; `requireView` throws if that fragment's view is
     * not made, so only pages the pager has kept alive can be read.
     */
    private inline fun <reified T> page(home: MainFragment): View =
        home.childFragmentManager.fragments.first { it is T }.requireView()

    @Test
    fun theHomeTabShowsOneTabPerLevel2CategoryWithItsKindOfFeed() {
        val home = home()
        val tabs = home.requireView().findViewById<TabLayout>(R.id.tabLayout)
        // The tab titles and the fragment classes are compared in order, so tab 0 pairs with
        // `NewsSubFragment`, tab 1 with `NewsOnlyFragment`, and so on.
        assertEquals(listOf("Albania", "China", "Video", "Live"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val adapter = home.requireView().findViewById<ViewPager>(R.id.viewPager).adapter as CategoryPagerAdapter
        assertEquals(listOf(NewsSubFragment::class, NewsOnlyFragment::class, VideoSubFragment::class, VideoNewsSubFragment::class),
            adapter.fragments.map { it::class })
        val lanes = page<NewsSubFragment>(home).findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { lanes.adapter!!.itemCount == 5 }
    }

    @Test
    fun aNewsFeedAppendsPage2OnLoadMoreAndSaysWhenThereIsNoMore() {
        val home = home()
        val list = page<NewsOnlyFragment>(home).findViewById<RecyclerView>(R.id.recycler_view)
        // The top row and the first page of ten.
        waitUntil { list.adapter!!.itemCount == 11 }
        // Scrolling to row 10, the last of 11, asks for page 2, which adds five rows: 11 + 5 = 16.
        list.scrollToPosition(10)
        waitUntil { list.adapter!!.itemCount == 16 }
        // Row 15 is now the last row, so page 3 is asked for; it brings no items, and the toast is
        // shown while the row count stays at 16.
        list.scrollToPosition(15)
        waitUntil { ShadowToast.getTextOfLatestToast() == "No more data" }
        // Only the requests of feed 12 are counted, so other feeds loading at the same time don't
        // change the list of pages.
        assertEquals(listOf(1, 2, 3), server.requests.filter { it.path == "navi/naviDetailList" && it.int("id") == 12 }.map { it.int("page") })
        assertEquals(16, list.adapter!!.itemCount)
    }

    @Test
    fun aFailedNextPageOfANewsFeedIsAskedForAgainOnTheNextScroll() {
        val list = page<NewsOnlyFragment>(home()).findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { list.adapter!!.itemCount == 11 }
        // The handler puts the normal routes back before it answers, so only this one request gets
        // "unavailable" and the retry is served normally.
        server.on("navi/naviDetailList") { FeedRoutes.register(server); "unavailable" }
        list.scrollToPosition(10)
        waitUntil { ShadowToast.getTextOfLatestToast() == list.context.getString(R.string.net_error) }
        // Scrolling back to the top and idling lets the list settle, so that scrolling to row 10
        // again counts as a fresh reach of the end.
        list.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        list.scrollToPosition(10)
        waitUntil { list.adapter!!.itemCount == 16 }
        // Page 2 shows up twice: once for the failed request and once for the retry that
        // succeeded.
        assertEquals(listOf(1, 2, 2), server.requests.filter { it.path == "navi/naviDetailList" && it.int("id") == 12 }.map { it.int("page") })
    }

    @Test
    fun aNewsFeedShownAgainStartsOverFromItsFirstPage() {
        val home = home()
        val feed = home.childFragmentManager.fragments.first { it is NewsOnlyFragment }
        val list = feed.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { list.adapter!!.itemCount == 11 }
        list.scrollToPosition(10)
        waitUntil { list.adapter!!.itemCount == 16 }
        // To the last tab, two away, and back: the feed's view is made again.
        val pager = home.requireView().findViewById<ViewPager>(R.id.viewPager)
        // Position 3 is two pages from the feed at position 1, beyond the one neighbour a
        // `ViewPager` keeps by default, so the feed's view is destroyed.
        pager.setCurrentItem(3, false)
        waitUntil { feed.view == null }
        pager.setCurrentItem(1, false)
        // 11 rows means the top row and page 1 only: the 16 rows loaded before are not brought
        // back.
        waitUntil { feed.view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter?.itemCount == 11 }
    }

    @Test
    fun aFeedsFailedReplyThatComesAfterTheScreenIsGoneIsDropped() {
        // Inside the block the screen is built and waits until its feed request has reached the
        // server, then it is paused, stopped and destroyed.
        failingLate("navi/naviDetailList", FeedRoutes) {
            val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
            waitUntil { server.requests.any { it.path == "navi/naviDetailList" } }
            screen.pause().stop().destroy()
        }
    }

    @Test
    fun theHomeTabFillsItsTabsAgainWhenItsViewIsMadeAgain() {
        val home = home()
        // `commitNow` runs each transaction at once, so the view is destroyed and made again
        // before the wait below.
        home.parentFragmentManager.beginTransaction().detach(home).commitNow()
        home.parentFragmentManager.beginTransaction().attach(home).commitNow()
        // The count must be 4 again, which shows the categories were filled in for the new view.
        waitUntil { home.requireView().findViewById<ViewPager>(R.id.viewPager).adapter!!.count == 4 }
    }

    @Test
    fun videoLanesWithoutPicturesTakeThePictureOfTheFirstLanesItem() {
        val home = home()
        // Position 3 is the `VideoNewsSubFragment` page; the next wait is for its view to exist
        // before the list is read.
        home.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 3
        waitUntil { home.childFragmentManager.fragments.any { it is VideoNewsSubFragment && it.view != null } }
        val adapter = page<VideoNewsSubFragment>(home).findViewById<RecyclerView>(R.id.recyclerView).adapter as VideoNewsLaneAdapter
        waitUntil { adapter.itemCount == 3 }
        // Lane 2 ("Replays") has no pictures of its own: it takes the first lane's second one.
        assertEquals(listOf("${server.baseUrl}/pic/9412.jpg"), adapter.entities[2].data.map { it.pic }.distinct())
        // Lane 1 keeps the picture of its own first item.
        assertEquals("${server.baseUrl}/pic/9413.jpg", adapter.entities[1].data[0].pic)
    }

    @Test
    fun aFailedRequestLeavesTheCachedListOnScreen() {
        val lanes = page<NewsSubFragment>(home()).findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { lanes.adapter!!.itemCount == 5 }
        // This route stays failing until the `finally` block puts the normal routes back, so the
        // second screen's lane request fails.
        server.on("navi/naviLaneList") { "unavailable" }
        try {
            // A second `MainActivity` is built; its lane list can only come from what the first
            // screen left cached.
            val view = page<NewsSubFragment>(home())
            val refresh = view.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            // A count of 2 shows the second screen has asked; once refreshing has stopped, its
            // failed reply has been handled.
            waitUntil { server.requests.count { it.path == "navi/naviLaneList" } == 2 && !refresh.isRefreshing }
            assertEquals(5, view.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        } finally {
            // The normal routes are put back even when an assertion fails.
            FeedRoutes.register(server)
        }
    }

    @Test
    fun aRecycledLaneOrCardShowsNothingOfItsEarlierItem() {
        // A bare `Activity` is enough here: the holders are built directly, outside any feed.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val settings = KoinContextHandler.get().get<UserSettings>()
        val media = KoinContextHandler.get().get<MediaManager>()
        // Inflating with a null parent gives a free-standing item view, as a holder gets before it
        // is attached.
        fun view(layout: Int) = LayoutInflater.from(activity).inflate(layout, null)
        // Builds a lane whose items carry the given ids; with no ids the lane is empty.
        fun lane(vararg ids: Int) = LaneItem().apply { title = "Lane ${ids.size}"; ids.forEach { data.add(ContentItem().apply { id = it }) } }
        // Each holder type is paired with its item view and a reference to its `bind`, so the same
        // check runs on all three.
        val lanes = listOf(
            LaneHolder.factory.create(view(R.layout.item_lane_scrollable), activity, settings, media).let { it.itemView to it::bind },
            LaneViewHolder.create(view(R.layout.item_lane_scrollable), activity, settings, media).let { it.itemView to it::bind },
            BigPicLaneViewHolder.create(view(R.layout.item_lane_scrollable), activity, settings, media).let { it.itemView to it::bind })
        for ((itemView, bind) in lanes) {
            bind(lane(1, 2))
            bind(lane())
            // The lane is bound first with two items and then with none; no inner adapter counts
            // as 0 rows, so either case passes, but any leftover item fails.
            assertEquals(0, itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount ?: 0)
        }
        // A live card whose start is yet to come shows its cover; the next one has no start time.
        val card = LiveCardHolder.factory.create(view(R.layout.lane_grid_item), 0, 1, activity, settings, null)
        card.bind(ContentItem().apply { type = 7; startTime = "2999-01-01 08:00:00" })
        assertEquals(View.VISIBLE, card.liveCoverView.visibility)
        card.bind(ContentItem().apply { type = 7 })
        assertEquals(View.GONE, card.liveCoverView.visibility)
    }
}
