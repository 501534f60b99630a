/*
 * Exercises the radio tab, programme columns and the audio playback stack through Robolectric.
 * Some tests drive MainActivity's screens together with the MediaManager taken from Koin, and
 * others build an ExoMediaPlayer or AudioService of their own. Screen tests open the radio tab or
 * a column fragment, wait for the server's schedule or programme pages to load, then check views
 * alongside the player's state. Time-dependent behaviour, such as progress text or a programme
 * reaching its end, is advanced by idling the main looper for a set duration. Paging tests grow
 * the server's seed data or swap a route for one reply, then read server.requests to see which
 * pages were asked for.
 */
package com.TortaRen.ChinaAlbanianNews

import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.news.PlayModel
import app.player.ExoMediaPlayer
import app.player.MediaCallback
import com.TortaRen.ChinaAlbanianNews.media.MediaIncident
import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import com.TortaRen.ChinaAlbanianNews.service.AudioService
import com.TortaRen.ChinaAlbanianNews.ui.fragment.ColumnFragment
import com.TortaRen.ChinaAlbanianNews.ui.fragment.RadioFragment
import com.google.android.exoplayer2.SimpleExoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.KoinComponent
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import stubs.server.AudioRoutes
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/**
 * Issue 7: the radio tab, programme columns and the background player with its mini player and
 * control sheet.
 */
class AudioTest : AppTest(), KoinComponent {

    /**
     * Selecting the radio item adds a fragment tagged tab_ followed by that item's id. The helper
     * waits first for the fragment's view and then for its schedule adapter to fill, so callers
     * always get a tab with data.
     */
    private fun radioTab(): Pair<MainActivity, RadioFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.bottomNavigation.selectedItemId = R.id.tab_radio
        waitUntil { main.supportFragmentManager.findFragmentByTag("tab_${R.id.tab_radio}")?.view != null }
        val radio = main.supportFragmentManager.findFragmentByTag("tab_${R.id.tab_radio}") as RadioFragment
        waitUntil { radio.adapter.items.isNotEmpty() }
        return main to radio
    }

    /**
     * Reads the resource id the button's current drawable was created from, so icons can be
     * compared by id.
     */
    private fun iconOf(view: ImageView) = shadowOf(view.drawable).createdFromResId

    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    @Test
    fun playOnTheRadioTabStartsTheChannelAndASecondTapPausesIt() {
        val (main, radio) = radioTab()
        val player = get<MediaManager>()

        radio.buttonPlay.performClick()
        waitUntil { player.isPlaying }
        // While playing, the button shows the stop icon, the live tip is visible, and the mini
        // player appears with the channel's title.
        assertEquals(R.mipmap.stop_white, iconOf(radio.buttonPlay))
        assertEquals(View.VISIBLE, radio.tipLive.visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.view_player).visibility)
        assertEquals("Radio Tirana International", text(main, R.id.text_music_title))

        // A second tap pauses, which brings back the play icon and hides the live tip.
        radio.buttonPlay.performClick()
        waitUntil { !player.isPlaying }
        assertEquals(R.mipmap.play_transparent, iconOf(radio.buttonPlay))
        assertEquals(View.GONE, radio.tipLive.visibility)
    }

    @Test
    fun theScheduleMarksTheProgrammeSpanningNowAsLive() {
        val (_, radio) = radioTab()
        // The schedule's times are parsed with this pattern and compared against the current time
        // in the JVM's default zone.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        val now = Date()
        val items = radio.adapter.items
        assertEquals(4, items.size)
        for (item in items) {
            // Expected status: 2 if the programme has not started, 1 if now lies between its start
            // and end, 0 if it has ended. For example, a 10:00 to 11:00 programme checked at 10:30
            // gives 1.
            val expected = when {
                now < format.parse(item.time) -> 2
                now < format.parse(item.endTime) -> 1
                else -> 0
            }
            // The programme's title is the assertion message, so a failure names the row.
            assertEquals(item.title, expected, item.status)
        }
        // At most one programme may be live at any moment.
        assertTrue(items.count { it.status == 1 } <= 1)
    }

    @Test
    fun playAllInAColumnPlaysTheFirstProgrammeAndNextMovesOn() {
        val (main, radio) = radioTab()
        val player = get<MediaManager>()
        // The schedule row's column button opens the column of that programme (column 10)
        radio.recyclerView.measure(0, 0)
        // A manual measure and layout into a 1080 by 1920 area makes the RecyclerView bind its
        // rows, so the holder at position 2 can be found; the !! fails the test if it was not
        // bound.
        radio.recyclerView.layout(0, 0, 1080, 1920)
        radio.recyclerView.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.button_column).performClick()
        waitUntil { (main.supportFragmentManager.findFragmentByTag("column") as? ColumnFragment)?.view != null }
        val column = main.supportFragmentManager.findFragmentByTag("column") as ColumnFragment
        val list = column.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        // The column is loaded once its list shows its three programmes.
        waitUntil { list.adapter!!.itemCount == 3 }

        column.requireView().findViewById<View>(R.id.button_play_all).performClick()
        waitUntil { player.isPlaying }
        assertEquals("News of Monday", player.currentModel?.title)

        // The mini player opens the control sheet, which follows the player
        main.findViewById<View>(R.id.bottom_player_click_view).performClick()
        val sheet = main.findViewById<View>(R.id.player_sheet)
        assertEquals(View.VISIBLE, sheet.visibility)
        assertEquals("News of Monday", sheet.findViewById<TextView>(R.id.textTitle).text.toString())
        // Five seconds of looper time advance playback five seconds, so progress reads 00:05
        // against the programme's 00:30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals("00:05", sheet.findViewById<TextView>(R.id.textProgress).text.toString())
        assertEquals("00:30", sheet.findViewById<TextView>(R.id.textDuration).text.toString())

        // Next moves to the following programme, and the sheet's title follows the player's
        // current model.
        sheet.findViewById<View>(R.id.buttonNext).performClick()
        waitUntil { player.isPlaying && player.currentModel?.title == "News of Tuesday" }
        assertEquals("News of Tuesday", sheet.findViewById<TextView>(R.id.textTitle).text.toString())

        // The sheet's play button now pauses, and close hides the sheet.
        sheet.findViewById<View>(R.id.buttonPlay).performClick()
        waitUntil { !player.isPlaying }
        sheet.findViewById<View>(R.id.buttonClose).performClick()
        assertEquals(View.GONE, sheet.visibility)
    }

    /** Column 10 grown to 25 programmes, open on its first page of 20. */
    private fun longColumn(): View {
        // Pads column 10's programme list in the seed data up to 25 by deep-copying the first
        // programme with the id 9000 plus the index. With the three seed programmes, the copies
        // get ids 9003 to 9024.
        val programs = server.seed["audio"]!!.getAsJsonArray("columns").map { it.asJsonObject }
            .first { it.get("id").asInt == 10 }.getAsJsonArray("programs")
        for (i in programs.size() until 25) programs.add(programs[0].deepCopy().apply { asJsonObject.addProperty("id", 9000 + i) })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The column is shown directly, without the radio tab. The wait holds until the first page
        // of 20 is listed.
        main.showFragment(ColumnFragment.newInstance(10, "News"), "column")
        waitUntil { main.supportFragmentManager.findFragmentByTag("column")?.view?.let { programmes(it) } == 20 }
        return main.supportFragmentManager.findFragmentByTag("column")!!.requireView()
    }

    private fun programmes(column: View) = column.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount

    /**
     * Scrolling to the top and then down by the child's full height makes every call a real scroll
     * towards the bottom, even when the view is already there.
     */
    private fun toBottom(column: View) {
        val scroll = column.findViewById<NestedScrollView>(R.id.whole_view)
        scroll.scrollTo(0, 0)
        scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight)
    }

    /**
     * Page numbers of the column requests, in the order the server received them.
     */
    private fun columnPages() = server.requests.filter { it.path == "liveProgram/liveSectionList" }.map { it.int("page") }

    @Test
    fun aColumnsFailedNextPageIsAskedForAgainOnTheNextScroll() {
        val column = longColumn()
        // The handler puts the normal audio routes back before answering unavailable, so only the
        // next column request fails.
        server.on("liveProgram/liveSectionList") { AudioRoutes.register(server); "unavailable" }
        // Each pass scrolls to the bottom until all 25 are listed; run returns false so the scroll
        // happens inside the condition.
        waitUntil { programmes(column) == 25 || run { toBottom(column); false } }
        // Page 1 from opening, page 2 that failed, then page 2 again after the next scroll.
        assertEquals(listOf(1, 2, 2), columnPages())
    }

    @Test
    fun aColumnRefreshedWhileItsNextPageIsOnItsWayStartsOverFromPageOne() {
        val column = longColumn()
        toBottom(column)
        // A pull to refresh before page 2's reply is handled.
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(column.findViewById(R.id.refreshLayout)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Reflection reads the layout's private listener so onRefresh runs as a pull would. Three
        // requests mean page 2 and the refresh's page 1 have both reached the server.
        waitUntil { columnPages().size == 3 }
        // The pause lets both replies come in and be handled before the scrolling resumes.
        Thread.sleep(300)
        waitUntil { programmes(column) == 25 || run { toBottom(column); false } }
        // Page 2 and the refresh's page 1 are on their way together and may reach the server in
        // either order; after the refresh the next scroll asks for page 2 again.
        assertEquals(listOf(1, 1, 2, 2), columnPages().sorted())
    }

    @Test
    fun aFinishedProgrammeMovesThePlaylistOn() {
        radioTab()
        val player = get<MediaManager>()
        // Two programmes served by id from the server's media path.
        val programmes = listOf("101", "102").map { id ->
            PlayModel().apply { title = id; url = "${server.baseUrl}/media/$id.wav" }
        }
        player.playPlaylist(programmes, 0)
        player.resumePlayback()
        waitUntil { player.isPlaying }
        // Idling 31 seconds runs past the end of the 30-second programme 101, so the player moves
        // to 102 on its own. Since 102 is the last item, hasNext is false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        waitUntil { player.isPlaying && player.currentModel?.title == "102" }
        assertTrue(!player.hasNext())
    }

    @Test
    fun aStreamThatCannotBeLoadedIsReportedAsAnError() {
        radioTab()
        val player = get<MediaManager>()
        // Incidents the player reports are collected so the test can wait for a media error.
        val incidents = ArrayList<MediaIncident>()
        player.addListener(object : MediaCallback {
            override fun onIncident(type: MediaIncident) { incidents.add(type) }
            override fun onProgress(progress: Int, duration: Int) {}
            override fun onModelChanged(model: PlayModel) {}
        })
        // The test expects this stream to fail to load, be reported as MediaError, and leave the
        // player not playing.
        player.play(PlayModel().apply { url = "${server.baseUrl}/live/9.m3u8" })
        waitUntil { MediaIncident.MediaError in incidents }
        assertTrue(!player.isPlaying)
    }

    /**
     * Returns a live list that keeps filling as the player reports incidents after the call;
     * callers read it later.
     */
    private fun incidentsOf(player: MediaManager): List<MediaIncident> {
        val incidents = ArrayList<MediaIncident>()
        player.addListener(object : MediaCallback {
            override fun onIncident(type: MediaIncident) { incidents.add(type) }
            override fun onProgress(progress: Int, duration: Int) {}
            override fun onModelChanged(model: PlayModel) {}
        })
        return incidents
    }

    private fun programme(id: String) = PlayModel().apply { title = id; url = "${server.baseUrl}/media/$id.wav" }

    /** A player of its own, playing the 30-second programme 101. */
    private fun playingExoPlayer(): ExoMediaPlayer {
        // A player created directly, apart from Koin and the service, so these tests check
        // ExoMediaPlayer alone.
        val exo = ExoMediaPlayer(RuntimeEnvironment.getApplication())
        exo.load(programme("101").url)
        exo.play()
        waitUntil { exo.isPlaying() }
        return exo
    }

    @Test
    fun theServiceReportsAnHlsStreamAsLive() {
        // A service of its own, created but never bound. Playing an m3u8 URL makes isLive true,
        // and a WAV programme makes it false again.
        val service = Robolectric.buildService(AudioService::class.java).create().get()
        service.playMedia(PlayModel().apply { url = "${server.baseUrl}/live/1.m3u8" })
        assertTrue(service.isLive())
        service.playMedia(programme("101"))
        assertTrue(!service.isLive())
    }

    @Test
    fun loadingTheNextItemWhilePlayingIsNoError() {
        val player = get<MediaManager>()
        player.play(programme("101"))
        waitUntil { player.isPlaying }
        // Listening starts only after the first programme plays, so only incidents from loading
        // the second one are counted.
        val incidents = incidentsOf(player)
        player.play(programme("102"))
        waitUntil { player.isPlaying && player.currentModel?.title == "102" }
        assertTrue(MediaIncident.MediaError !in incidents)
    }

    @Test
    fun theMiniPlayerOfADestroyedScreenIsNoLongerUpdated() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        // The title shown before the screen is destroyed is kept, to show it stays the same once
        // playback starts.
        val title = text(main, R.id.text_music_title)
        // The activity is taken through pause, stop and destroy, in that order, before the player
        // starts.
        screen.pause().stop().destroy()
        val player = get<MediaManager>()
        player.play(programme("101"))
        waitUntil { player.isPlaying }
        assertEquals(title, text(main, R.id.text_music_title))
    }

    @Test
    fun theMediaSessionFollowsPlayAndPauseSoAHeadsetToggleCanPause() {
        val exo = playingExoPlayer()
        // The private mediaSession field is read by reflection to inspect the playback state its
        // controller reports.
        val session = ReflectionHelpers.getField<MediaSessionCompat>(exo, "mediaSession")
        assertEquals(PlaybackStateCompat.STATE_PLAYING, session.controller.playbackState.state)
        exo.pause()
        assertEquals(PlaybackStateCompat.STATE_PAUSED, session.controller.playbackState.state)
    }

    @Test
    fun aReleasedPlayerReleasesItsMediaSession() {
        val exo = playingExoPlayer()
        val session = ReflectionHelpers.getField<MediaSessionCompat>(exo, "mediaSession")
        exo.release()
        // A released session no longer holds the player's media button callback
        assertNull(ReflectionHelpers.getField<Any?>(session.mediaSession, "mCallback"))
    }

    @Test
    fun halfVolumeLowersTheVolumeAndKeepsThePace() {
        val exo = playingExoPlayer()
        exo.setVolume(0.5f)
        val start = exo.getCurrentPosition()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // Four seconds of looper time advance the position by exactly 4000 ms at half volume. The
        // underlying player's volume field then reads 0.5.
        assertEquals(start + 4000, exo.getCurrentPosition())
        assertEquals(0.5f, ReflectionHelpers.getField<SimpleExoPlayer>(exo, "player").volume)
    }

    @Test
    fun anUnknownDurationIsMinusOne() {
        // A player that has loaded nothing reports -1 as its duration.
        assertEquals(-1, ExoMediaPlayer(RuntimeEnvironment.getApplication()).getDuration())
    }
}
