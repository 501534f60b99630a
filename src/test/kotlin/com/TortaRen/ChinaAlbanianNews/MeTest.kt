/*
 * Drives the Me tab, and the screens it opens, inside a Robolectric MainActivity: the sign-in
 * prompt, nickname and avatar changes, sign-out, the about page, notifications, favourites,
 * search, history, cache clearing and the notification switch. openTab builds the activity once
 * per test and selects a bottom-navigation item. screen then finds a fragment by its tag, and tap
 * clicks a view and idles the main looper so queued work runs before the next assertion. Tests
 * that need an account call signIn first; it replaces main with a new activity, so it must come
 * before openTab. List tests lay out the RecyclerView by hand through titles so its rows can be
 * read. Paging tests make one route fail and then register the normal routes again.
 */
package com.TortaRen.ChinaAlbanianNews

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.account.SignInResult
import app.api.ApiCallback
import app.api.ApiClient
import app.api.ResponseCallback
import app.db.dao.ContentItemRepository
import response.FavoriteResponse
import app.news.UserSettings
import app.user.UserModule
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.TortaRen.ChinaAlbanianNews.ui.fragment.MeFragment
import com.TortaRen.ChinaAlbanianNews.ui.activity.SignInActivity
import com.TortaRen.ChinaAlbanianNews.util.CacheManager
import com.TortaRen.ChinaAlbanianNews.util.SharedPrefsHelper
import com.google.firebase.messaging.FirebaseMessaging
import com.soundcloud.android.crop.Crop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.ContentRoutes
import stubs.server.MeRoutes
import stubs.server.Routes
import java.io.File
import java.io.IOException

class MeTest : AppTest() {

    /**
     * Set by openTab, by signIn or by a test itself. The latest assignment wins, and every helper
     * reads this field.
     */
    private lateinit var main: MainActivity

    private val settings: UserSettings get() = KoinContextHandler.get().get()

    /** The main screen on one of its tabs (the Me tab unless told). */
    private fun openTab(tab: Int = R.id.tab_me): View {
        // The activity is built only when not yet set, so a later openTab in the same test
        // switches tabs on the same activity.
        if (!::main.isInitialized) main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.bottomNavigation.selectedItemId = tab
        idle()
        // Each tab fragment is looked up by the tag "tab_" followed by the menu item id.
        return screen("tab_$tab")
    }

    private fun openMe() = openTab()

    /**
     * Runs everything queued on the main looper now. Work posted by clicks takes effect only after
     * this.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Throws if no fragment has the tag or the fragment has no view, which fails the test at the
     * lookup.
     */
    private fun screen(tag: String): View = main.supportFragmentManager.findFragmentByTag(tag)!!.requireView()

    private fun tap(view: View, id: Int) {
        view.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Presses the positive button of the most recent dialog. That dialog must be an AlertDialog,
     * or the cast fails.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Signs the seeded passport user in as the sign-in screen does. */
    private fun signIn() {
        // A fresh activity is built so login has a context. It replaces any earlier main, which is
        // why openTab must run after this.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var done = false
        KoinContextHandler.get().get<UserModule>().login(main, "reader@mail.example", "reader1", object : ApiCallback<SignInResult> {
            override fun onSuccess(result: SignInResult?) {
                // Saving the result by hand is what marks the user as signed in for the screens
                // opened afterwards.
                settings.saveLogin(main, result!!.session, result.nickname, result.headiconUrl)
                done = true
            }
        })
        waitUntil { done }
    }

    /**
     * Depth-first search of the view tree. It returns the first view of the given type, in child
     * order, or null.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    /** The titles a list shows, top first. */
    private fun titles(list: RecyclerView): List<String> {
        // Measuring with zero specs and laying out over 1080 by 20000 pixels makes the
        // RecyclerView bind rows that can be read. Rows below that height would be missing.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 20000)
        // childCount counts only the bound rows, so this reads what is laid out, not the whole
        // adapter. Every row must hold a text_title TextView.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.text_title).text.toString() }
    }

    @Test
    fun withoutASessionTheMeTabAsksToSignIn() {
        val me = openMe()
        assertEquals(main.getString(R.string.click_to_sign_in), me.findViewById<TextView>(R.id.text_username).text)
        // With no session, the nickname button is hidden.
        assertEquals(View.GONE, me.findViewById<View>(R.id.button_change_nickname).visibility)
        tap(me, R.id.button_user)
        // Tapping the user area without a session starts SignInActivity instead of acting in
        // place.
        assertEquals(SignInActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun aNicknameOverTenCharactersIsRefusedAndAValidOneIsShownAfterSaving() {
        signIn()
        val me = openMe()
        val name = me.findViewById<TextView>(R.id.text_username)
        // The nickname of the seeded account, as returned through login.
        assertEquals("Reader", name.text)
        tap(me, R.id.button_change_nickname)
        val edit = find(ShadowDialog.getLatestDialog().window!!.decorView, EditText::class.java)!!
        edit.setText("Longer than ten")
        // The field keeps only the first ten characters, so "Longer than ten" is cut to "Longer
        // tha".
        assertEquals("Longer tha", edit.text.toString())
        edit.setText("Arben")
        confirm()
        // The new name appears only after the update completes, so the test waits for it. It must
        // then also be stored under username.
        waitUntil { name.text == "Arben" }
        assertEquals("Arben", SharedPrefsHelper.getString(main, "username"))
    }

    @Test
    fun aPhotoFromTheGalleryIsCroppedAndUploadedAsTheAvatar() {
        signIn()
        // Tapping the avatar opens a chooser dialog. The item at position 1 must start a
        // GET_CONTENT request for a result.
        tap(openMe(), R.id.image_avatar)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        val gallery = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.action)
        // A real 40 by 40 JPEG is written so the picked file can be decoded.
        val photo = File(main.filesDir, "beach.jpg").apply { writeJpeg() }
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        idle()
        // The picked photo goes to the crop screen, whose output the test writes as it would.
        val crop = shadowOf(main).nextStartedActivityForResult
        assertEquals(Crop.REQUEST_CROP, crop.requestCode)
        // The crop target is read from the crop intent's EXTRA_OUTPUT. No crop activity runs, so
        // the test writes the image there itself.
        val cropped = crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        File(cropped.path!!).writeJpeg()
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped))
        // Done once the profile update request is recorded and the latest dialog has closed. The
        // stored local avatar must then be the cropped file's path.
        waitUntil { server.requests.any { it.path == "chinaapi/appModefyUserInfoServlet" } && !ShadowDialog.getLatestDialog().isShowing }
        assertEquals(File(cropped.path!!).absolutePath, settings.localAvatar)
    }

    @Test
    fun anAvatarUploadErrorWithoutAMessageShowsTheNetworkError() {
        signIn()
        openMe()
        // A progress dialog is opened here so the callback has one to dismiss.
        val dialog = ProgressDialog.show(main, "", "")
        val me = main.supportFragmentManager.findFragmentByTag("tab_${R.id.tab_me}") as MeFragment
        // onFailure gets an IOException with no message. The dialog must close and the snackbar
        // must fall back to the generic network-error text.
        MeFragment.AvatarUploadCallback(main, dialog, me).onFailure(IOException())
        idle()
        assertFalse(dialog.isShowing)
        assertEquals(main.getString(R.string.net_error), main.findViewById<TextView>(R.id.snackbar_text).text.toString())
    }

    /**
     * Writes a blank 40 by 40 bitmap as a JPEG at quality 90. use closes the stream.
     */
    private fun File.writeJpeg() = outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }

    @Test
    fun signingOutInTheSettingsShowsTheSignInPromptAgain() {
        signIn()
        val me = openMe()
        tap(me, R.id.button_setting)
        // The settings fragment is tagged setting. Its logout must clear the session, bring back
        // the sign-in prompt on the Me tab and remove the settings fragment.
        tap(screen("setting"), R.id.buttonLogout)
        waitUntil { me.findViewById<TextView>(R.id.text_username).text == main.getString(R.string.click_to_sign_in) }
        assertFalse(settings.hasSession())
        assertEquals(null, main.supportFragmentManager.findFragmentByTag("setting"))
    }

    @Test
    fun theAboutPageWritesToTheAddressGiven() {
        tap(openMe(), R.id.button_about)
        val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:info@portal.example"))
        // The mail intent is registered with the package manager so it resolves. The tap must then
        // start a SENDTO intent carrying that single address as EXTRA_EMAIL.
        shadowOf(main.packageManager).addResolveInfoForIntent(mail, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "mail"; name = "Mail" } })
        tap(screen("aboutUs"), R.id.text_email)
        val sent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sent.action)
        assertEquals(listOf("info@portal.example"), sent.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
    }

    @Test
    fun theAboutPageDialsTheNumberOnlyWhereADialerIs() {
        tap(openMe(), R.id.button_about)
        // checkActivities(true) makes an intent with no handler fail to start. The first tap, made
        // before any dialer is registered, must start nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        tap(screen("aboutUs"), R.id.text_tel)
        assertEquals(null, shadowOf(main).nextStartedActivity)
        val dial = Intent(Intent.ACTION_DIAL, Uri.parse("tel:+15550100000"))
        shadowOf(main.packageManager).addResolveInfoForIntent(dial, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "dialer"; name = "Dialer" } })
        tap(screen("aboutUs"), R.id.text_tel)
        // Once a dialer is registered, the same tap starts ACTION_DIAL.
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).nextStartedActivity.action)
    }

    /** Scrolls the list back to its top and down to its end, as a user does to see more. */
    private fun scrollDown(list: RecyclerView) {
        // Laying the list out at its top first gives it rows. It then jumps to the last item and
        // scrolls 100 pixels further, the move that asks for the next page.
        list.scrollToPosition(0)
        idle()
        titles(list)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        list.scrollBy(0, 100)
        idle()
    }

    /** With the first 20 of all items shown, page 2 fails while the path is unavailable; the next scroll shows all. */
    private fun aFailedPageIsAskedForAgain(list: RecyclerView, path: String, routes: Routes, all: Int) {
        // The first page holds 20 items.
        waitUntil { list.adapter!!.itemCount == 20 }
        // The path answers "unavailable" until routes.register restores it in finally, which also
        // runs if the wait fails.
        server.on(path) { "unavailable" }
        try {
            scrollDown(list)
            // The failed page shows the network-error toast.
            waitUntil { ShadowToast.getTextOfLatestToast() == main.getString(R.string.net_error) }
        } finally {
            routes.register(server)
        }
        // Scrolls on every poll until the adapter holds all items. The failed page must be asked
        // for again rather than skipped.
        waitUntil { scrollDown(list); list.adapter!!.itemCount == all }
    }

    @Test
    fun aFailedPageOfNotificationsIsAskedForAgainOnTheNextScroll() {
        val seeded = server.seed["me"]!!.getAsJsonArray("notifications")
        // 21 copies of the first notification, with ids 5001 to 5021, are added to the seeded
        // ones. That makes more than one page of 20.
        for (i in 1..21) seeded.add(seeded[0].asJsonObject.deepCopy().apply { addProperty("id", 5000 + i) })
        tap(openMe(), R.id.button_notifications)
        aFailedPageIsAskedForAgain(screen("notification").findViewById(R.id.recycler_view), "pushMsg/msgList", MeRoutes, seeded.size())
    }

    @Test
    fun aFailedPageOfFavouritesIsAskedForAgainOnTheNextScroll() {
        settings.saveLogin(null, "s1", "ann", "")
        val api = KoinContextHandler.get().get<ApiClient>()
        // The first 25 seeded feed ids are favourited under session s1. That gives one page of 20
        // and a second page of 5.
        val ids = server.seed["feed"]!!.getAsJsonArray("items").map { it.asJsonObject.get("id").asInt }.take(25)
        var favourited = 0
        for (id in ids) {
            api.collectionAction(1, id, object : ResponseCallback<FavoriteResponse> {
                override fun onSuccess(response: FavoriteResponse?) {
                    favourited++
                }
            })
        }
        // The callbacks count successes, so the list is opened only after all 25 favourites are
        // stored.
        waitUntil { favourited == 25 }
        tap(openMe(), R.id.button_collection)
        aFailedPageIsAskedForAgain(screen("collection").findViewById(R.id.recycler_view), "favorite/favoriteList", ContentRoutes, 25)
    }

    @Test
    fun notificationsComeAPageAtATimeUntilAPageIsEmpty() {
        val seeded = server.seed["me"]!!.getAsJsonArray("notifications")
        for (i in 1..21) seeded.add(seeded[0].asJsonObject.deepCopy().apply { addProperty("id", 5000 + i) })
        tap(openMe(), R.id.button_notifications)
        val list = screen("notification").findViewById<RecyclerView>(R.id.recycler_view)
        // Page 1 brings 20 items.
        waitUntil { list.adapter!!.itemCount == 20 }
        // Local helper: lays out the list, jumps to the last item, scrolls 100 pixels and idles.
        fun scrollToEnd() { titles(list); list.scrollToPosition(list.adapter!!.itemCount - 1); list.scrollBy(0, 100); idle() }
        scrollToEnd()
        // Page 2 brings the rest, for 25 in all.
        waitUntil { list.adapter!!.itemCount == 25 }
        scrollToEnd()
        // Page 3 comes back empty and shows the no-more-data toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == main.getString(R.string.no_more_data) }
        scrollToEnd()
        // After the empty page, the last scroll must not send a fourth request, so the count of
        // list requests stays at 3.
        assertEquals(3, server.requests.count { it.path == "pushMsg/msgList" })
    }

    @Test
    fun favouritesListWhatWasFavourited() {
        settings.saveLogin(null, "s1", "ann", "")
        val api = KoinContextHandler.get().get<ApiClient>()
        var favourited = 0
        // Two ids are favourited. The list must show exactly their two titles, in any order, hence
        // the set comparison.
        for (id in listOf(1003, 1201)) {
            api.collectionAction(1, id, object : ResponseCallback<FavoriteResponse> {
                override fun onSuccess(response: FavoriteResponse?) {
                    favourited++
                }
            })
        }
        waitUntil { favourited == 2 }
        tap(openMe(), R.id.button_collection)
        val list = screen("collection").findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { list.adapter!!.itemCount == 2 }
        assertEquals(setOf("Albanian choir wins a prize in Beijing", "China and Albania sign a culture accord"), titles(list).toSet())
    }

    @Test
    fun searchFindsTheItemsWhoseTitleHoldsTheWordAndNoneForAnUnknownWord() {
        val tab = openTab(R.id.tab_search)
        val search = tab.findViewById<SearchView>(R.id.searchView)
        val list = tab.findViewById<RecyclerView>(R.id.recycler_view)
        // The expected titles are the seeded ones containing "Beijing", in seed order. The query
        // is lower case, so the match must ignore case.
        val expected = server.seed["feed"]!!.getAsJsonArray("items").map { it.asJsonObject.get("title").asString }.filter { "Beijing" in it }
        assertTrue(expected.isNotEmpty())
        search.setQuery("beijing", true)
        waitUntil { list.adapter!!.itemCount > 0 }
        assertEquals(expected, titles(list))
        search.setQuery("Zanzibar", true)
        // An unknown word must empty the list rather than leave the earlier results.
        waitUntil { list.adapter!!.itemCount == 0 }
    }

    @Test
    fun aSearchThatFailsAfterTheScreenIsGoneIsDropped() {
        failingLate("detail/search", MeRoutes) {
            val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
            main = screen.get()
            openTab(R.id.tab_search).findViewById<SearchView>(R.id.searchView).setQuery("beijing", true)
            waitUntil { server.requests.any { it.path == "detail/search" } }
            // The activity is destroyed once the search request is recorded, so any reply arrives
            // after the screen is gone and must not touch its views.
            screen.pause().stop().destroy()
        }
    }

    @Test
    fun historyListsTheReadItemsNewestFirst() {
        val history = ContentItemRepository()
        history.add(ContentItem().apply { id = 1; title = "first read" })
        // The sleep keeps the two adds apart in time, which the newest-first order relies on.
        Thread.sleep(5)
        history.add(ContentItem().apply { id = 2; title = "read next" })
        tap(openMe(), R.id.button_history)
        assertEquals(listOf("read next", "first read"), titles(screen("history").findViewById(R.id.recycler_view)))
    }

    @Test
    fun notificationsListThePushedMessages() {
        tap(openMe(), R.id.button_notifications)
        val list = screen("notification").findViewById<RecyclerView>(R.id.recycler_view)
        val seeded = server.seed["me"]!!.getAsJsonArray("notifications").map { it.asJsonObject.get("title").asString }
        // Waits for every seeded notification, then expects them in seed order.
        waitUntil { list.adapter!!.itemCount == seeded.size }
        assertEquals(seeded, titles(list))
    }

    @Test
    fun clearingTheCacheMakesTheShownSizeZero() {
        val me = openMe()
        // About 4000 characters are cached under one key so the settings screen shows a size other
        // than 0B.
        CacheManager.get(main).put("news11", arrayListOf("x".repeat(4000)))
        tap(me, R.id.button_setting)
        val size = screen("setting").findViewById<TextView>(R.id.text_cache_size)
        assertNotEquals("0B", size.text.toString())
        tap(screen("setting"), R.id.button_clear_cache)
        confirm()
        // confirm idles the looper, so the size must read 0B straight after, with no wait.
        assertEquals("0B", size.text.toString())
    }

    @Test
    fun theNotificationSwitchSubscribesAndUnsubscribesTheTopic() {
        tap(openMe(), R.id.button_setting)
        val switch = screen("setting").findViewById<SwitchCompat>(R.id.switch_notification)
        // The switch starts on. Each click must change the topic set at once, because no wait
        // follows.
        assertTrue(switch.isChecked)
        switch.performClick()
        assertFalse("ohla" in FirebaseMessaging.getInstance().topics)
        switch.performClick()
        assertTrue("ohla" in FirebaseMessaging.getInstance().topics)
    }
}
