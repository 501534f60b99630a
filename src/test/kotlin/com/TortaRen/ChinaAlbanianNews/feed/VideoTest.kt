/*
 * Plays the video feeds and the live room against the test server and checks how `GSYVideoManager`
 * playback follows scrolling. It also checks that a failed next page is retried, that a live card
 * not yet started subscribes to its topic, and the live room's viewer count, praise requests and
 * full-screen handling. Before each test `openHome` releases all videos and opens a fresh home
 * tab. The helpers then switch the pager to a page, wait for its list, and find a row's
 * `CellVideoView`. `openLiveRoom` chains those helpers to click into the room, which two tests
 * share.
 */
package com.TortaRen.ChinaAlbanianNews.feed

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.TortaRen.ChinaAlbanianNews.AppTest
import com.TortaRen.ChinaAlbanianNews.MainActivity
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.ui.fragment.LivingFragment
import com.TortaRen.ChinaAlbanianNews.ui.fragment.MainFragment
import com.TortaRen.ChinaAlbanianNews.ui.fragment.NewsSubFragment
import com.TortaRen.ChinaAlbanianNews.ui.fragment.VideoNewsSubFragment
import com.TortaRen.ChinaAlbanianNews.ui.fragment.VideoSubFragment
import com.TortaRen.ChinaAlbanianNews.ui.view.CellVideoView
import com.google.firebase.messaging.FirebaseMessaging
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.FeedRoutes
import java.time.Duration

/** Videos in the feeds and the live room (issue 8). */
class VideoTest : AppTest() {

    private lateinit var main: MainActivity
    private lateinit var home: MainFragment

    @Before
    fun openHome() {
        // `GSYVideoManager.instance()` is shared by every test, so releasing first keeps a player
        // from an earlier test from leaving `playPosition` set.
        GSYVideoManager.releaseAllVideos()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home = main.supportFragmentManager.findFragmentByTag("tab_${R.id.tab_news}") as MainFragment
        waitUntil { home.requireView().findViewById<ViewPager>(R.id.viewPager).adapter!!.count > 0 }
    }

    /**
     * Moves the pager to `position`, waits until the fragment of type `T` has a view, then waits
     * until its list has at least `rows` rows.
     */
    private inline fun <reified T> list(position: Int, rows: Int): RecyclerView {
        home.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = position
        waitUntil { home.childFragmentManager.fragments.any { it is T && it.view != null } }
        val list = home.childFragmentManager.fragments.first { it is T }.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter!!.itemCount >= rows }
        return list
    }

    /**
     * The row must be laid out at that adapter position; otherwise `!!` throws.
     */
    private fun player(list: RecyclerView, position: Int): CellVideoView =
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.videoView)

    /** A short scroll that comes to rest, as a finger would do. */
    private fun flick(list: RecyclerView) {
        // A one-pixel smooth scroll is used, because only a scroll that settles changes the scroll
        // state to idle.
        list.smoothScrollBy(0, 1)
        // Advancing the main looper by a second lets the smooth scroll finish and its idle
        // callback run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun theVideoInViewPlaysWhenScrollingStopsAndIsReleasedOnceScrolledAway() {
        // Position 2 is the `VideoSubFragment` page; 10 rows is its first page.
        val list = list<VideoSubFragment>(2, 10)
        flick(list)
        val first = player(list, 0)
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_PLAYING, first.currentState)
        assertEquals(0, GSYVideoManager.instance().playPosition)
        // 3000 pixels moves row 0 off the screen; a `playPosition` of -1 means no row holds the
        // player any more.
        list.scrollBy(0, 3000)
        waitUntil { GSYVideoManager.instance().playPosition == -1 }
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_NORMAL, first.currentState)
    }

    @Test
    fun aFailedNextPageOfTheVideoFeedIsAskedForAgainOnTheNextScroll() {
        val list = list<VideoSubFragment>(2, 10)
        server.on("navi/naviDetailList") { FeedRoutes.register(server); "unavailable" }
        // This feed has no top row, so row 9 is the last of its 10; after page 2 the count is 10 +
        // 5 = 15.
        list.scrollToPosition(9)
        waitUntil { ShadowToast.getTextOfLatestToast() == main.getString(R.string.net_error) }
        list.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        list.scrollToPosition(9)
        waitUntil { list.adapter!!.itemCount == 15 }
        // Feed 13's page 2 shows up twice, once for the failed request and once for the retry.
        assertEquals(listOf(1, 2, 2), server.requests.filter { it.path == "navi/naviDetailList" && it.int("id") == 13 }.map { it.int("page") })
    }

    @Test
    fun aLaneVideoOfTheLiveTabIsReleasedOnceScrolledAway() {
        val list = list<VideoNewsSubFragment>(3, 3)
        list.scrollToPosition(1)
        waitUntil { list.findViewHolderForAdapterPosition(1) != null }
        val lanePlayer = player(list, 1)
        // Playback is started by hand, since this check is only about the release that follows
        // scrolling away.
        lanePlayer.startPlayLogic()
        waitUntil { lanePlayer.currentState == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING }
        list.scrollBy(0, 3000)
        waitUntil { GSYVideoManager.instance().playPosition == -1 }
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_NORMAL, lanePlayer.currentState)
    }

    @Test
    fun aLiveItemThatHasNotStartedSaysSoAndSubscribesToItsTopic() {
        // Row 3 of the lanes on page 0 holds the live card that has not started.
        val lanes = list<NewsSubFragment>(0, 5)
        lanes.scrollToPosition(3)
        waitUntil { lanes.findViewHolderForAdapterPosition(3) != null }
        val cards = lanes.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<RecyclerView>(R.id.recyclerView)
        cards.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.imageView).performClick()
        // The click gives a toast and a topic subscription instead of opening the room, which is
        // why no "living" fragment may exist.
        assertEquals(main.getString(R.string.broadcast_not_started), ShadowToast.getTextOfLatestToast())
        assertTrue(FirebaseMessaging.getInstance().topics.contains("live_1014"))
        assertNull(main.supportFragmentManager.findFragmentByTag("living"))
    }

    /**
     * Opens the live tab, finds lane 1's first card, and clicks its title; it returns the view of
     * the fragment added under the tag "living".
     */
    private fun openLiveRoom(): View {
        val lanes = list<VideoNewsSubFragment>(3, 3)
        lanes.scrollToPosition(1)
        waitUntil { lanes.findViewHolderForAdapterPosition(1) != null }
        val cards = lanes.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<RecyclerView>(R.id.recyclerView)
        // The first card of "Live now" is a broadcast that has started: its title opens the room.
        cards.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.textView).performClick()
        waitUntil { main.supportFragmentManager.findFragmentByTag("living") is LivingFragment }
        return main.supportFragmentManager.findFragmentByTag("living")!!.requireView()
    }

    @Test
    fun aLiveRoomShowsItsViewerCountFromTheServer() {
        val count = openLiveRoom().findViewById<TextView>(R.id.textViewNum)
        // This session is the one viewer the server counts once the room has reported it.
        waitUntil { count.text.toString() == main.getString(R.string.d_watching, 1) }
        val praise = server.requests.indexOfFirst { it.path == "detail/praise" && it.int("id") == 9413 }
        val number = server.requests.indexOfFirst { it.path == "detail/praiseNum" && it.int("newsId") == 9413 }
        // The range `0 until number` is empty when `praiseNum` was never asked, and it excludes
        // -1, so the praise request must exist and come before the count request.
        assertTrue(praise in 0 until number)
    }

    @Test
    fun leavingAFullscreenVideoOfTheLiveRoomsPageGivesTheBarsTheirRoomBack() {
        // The web page is taken as the first child of the container.
        val page = openLiveRoom().findViewById<FrameLayout>(R.id.webViewContainer).getChildAt(0) as WebView
        val chrome = shadowOf(page).webChromeClient
        // A bare view with a null callback is enough to enter full screen through the page's
        // chrome client.
        chrome.onShowCustomView(View(main), null)
        assertFalse(main.window.decorFitsSystemWindows())
        // Leaving full screen must make the window fit the system bars again.
        chrome.onHideCustomView()
        assertTrue(main.window.decorFitsSystemWindows())
    }
}
