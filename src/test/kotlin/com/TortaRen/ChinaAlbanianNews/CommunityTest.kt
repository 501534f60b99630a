/*
 * Covers the community screens against the stub server's CommunityRoutes and PassportRoutes: the
 * "my posts" list, new posts with photos or a video, editing, deleting, the public post page,
 * likes and paging. Most tests call signIn, which builds MainActivity into the lateinit field main
 * and saves a session through UserSettings. They then show CommunityListFragment under the tag
 * "myCommunity". Helpers find pages by fragment tag and read titles from PostViewHolder rows,
 * while uploads and paged queries are checked by parsing recorded multipart requests with
 * CommunityRoutes.parts. Replies are asynchronous, so checks poll with waitUntil and settle
 * advances the main looper between steps.
 */
package com.TortaRen.ChinaAlbanianNews

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.api.ApiClient
import app.api.ResponseCallback
import app.news.UserSettings
import com.TortaRen.ChinaAlbanianNews.model.CommunityItem
import com.TortaRen.ChinaAlbanianNews.ui.fragment.CommunityDetailFragment
import com.TortaRen.ChinaAlbanianNews.ui.fragment.CommunityListFragment
import com.TortaRen.ChinaAlbanianNews.ui.fragment.CreatePostFragment
import com.TortaRen.ChinaAlbanianNews.ui.activity.PhotoViewActivity
import com.google.gson.JsonParser
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import pl.aprilapps.easyphotopicker.MediaFile
import response.IntDataResponse
import stubs.server.CommunityRoutes
import stubs.server.PassportRoutes
import stubs.server.Request
import ui.holder.PostViewHolder
import listener.ItemClickListener
import java.io.File
import java.time.Duration

class CommunityTest : AppTest() {

    /**
     * Set by signIn or a test; showDetail builds a new activity only when neither has, so a
     * signed-in activity is kept.
     */
    private lateinit var main: MainActivity

    /**
     * Advancing the looper clock by 100 ms also runs delayed tasks falling due in that window, not
     * just queued ones.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** The main screen signed in as the passport user of the login. */
    private fun signIn(login: String) {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val user = PassportRoutes.User(login, login, "secret", login.substringBefore('@'))
        PassportRoutes.passport(server).apply { users.add(user); sessions["session-$login"] = user }
        // Saving through saveLogin makes the app treat this session as its own login.
        KoinContextHandler.get().get<UserSettings>().saveLogin(main, "session-$login", user.nickname, "")
    }

    /** Signed in as the login, showing "my posts". */
    private fun myPosts(login: String): RecyclerView {
        signIn(login)
        // "myCommunity" is the tag list() and title() look up.
        main.showFragment(CommunityListFragment.newInstance(), "myCommunity")
        settle()
        return list()
    }

    /**
     * Call only while the "myCommunity" fragment is showing with a view; otherwise the non-null
     * assertions throw.
     */
    private fun list(): RecyclerView =
        main.supportFragmentManager.findFragmentByTag("myCommunity")!!.requireView().findViewById(R.id.recyclerView)

    /**
     * Settles first, so every waitUntil poll also advances the looper; returns null while the row
     * is missing or is not a PostViewHolder.
     */
    private fun title(position: Int): String? {
        settle()
        // The list's view is away while another page covers it; the title then isn't there yet.
        val list = main.supportFragmentManager.findFragmentByTag("myCommunity")?.view?.findViewById<RecyclerView>(R.id.recyclerView)
        return (list?.findViewHolderForAdapterPosition(position) as? PostViewHolder)?.contentText?.text?.toString()
    }

    /**
     * Only getUserContent requests yield a page index; any other gives null. The index is compared
     * as text, e.g. "2".
     */
    private fun pageIndex(request: Request): String? =
        if (!request.path.endsWith("getUserContent")) null else CommunityRoutes.parts(request).find { it.name == "pageIndex" }?.text

    private fun page(name: String): View = main.supportFragmentManager.findFragmentByTag(name)!!.requireView()

    /**
     * Waits for the first row, taps it and returns the "editPost" page the tap opens.
     */
    private fun openFirstPost(): View {
        waitUntil { title(0) != null }
        (list().findViewHolderForAdapterPosition(0) as PostViewHolder).itemView.performClick()
        settle()
        return page("editPost")
    }

    /**
     * An 8×8 JPEG written to the cache, so the picker result points at real image files.
     */
    private fun photo(name: String) = File(main.cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    private fun send(page: View, title: String) {
        page.findViewById<EditText>(R.id.edit_title).setText(title)
        page.findViewById<EditText>(R.id.edit_content).setText("Text of $title")
        page.findViewById<View>(R.id.button_post).performClick()
    }

    @Test
    fun aNewPostWithTwoPhotosAppearsFirstInMyPosts() {
        myPosts("arta@mail.example")
        waitUntil { title(0) == "Spring in Tirana" }
        main.findViewById<View>(R.id.button_new_post).performClick()
        // Takes the picker intent the new-post button started, so its result can be answered
        // below.
        val pick = shadowOf(main).nextStartedActivityForResult
        val uris = listOf(photo("a.jpg"), photo("b.jpg")).map { Uri.fromFile(it) }
        // Both URIs travel in one ClipData, the way a multi-select pick returns them.
        val picked = Intent().apply { clipData = ClipData.newRawUri("", uris[0]).apply { addItem(ClipData.Item(uris[1])) } }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, picked)
        settle()
        val create = page("createPost")
        // Two entries in the create page's list: both picked photos were taken.
        assertEquals(2, create.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        send(create, "Two photos")

        waitUntil { title(0) == "Two photos" }
        // The old first post moved to position 1, so the new post was put on top rather than
        // replacing it.
        assertEquals("Spring in Tirana", title(1))
        val upload = server.requests.last { it.path == "esplanade/uploadContent" }
        // Each photo is its own "contentFiles" part of the multipart upload.
        assertEquals(2, CommunityRoutes.parts(upload).count { it.name == "contentFiles" })
    }

    /** The new post's page with a video of two frames picked; it makes the video's GIF cover. */
    private fun newVideoPost() {
        // The retriever shadow's metadata and frames below are keyed by this path.
        val video = File(main.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(64)) }
        // Duration 5000 ms; frames are added at 0 and 1,000,000 microseconds (0 s and 1 s), red
        // then blue, each 40×20.
        ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000")
        listOf(Color.RED, Color.BLUE).forEachIndexed { i, color ->
            val frame = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            ShadowMediaMetadataRetriever.addFrame(video.path, i * 1_000_000L, frame)
        }
        val create = CreatePostFragment.newInstance()
        // Set before showing the fragment, so no picker is involved.
        create.mediaFiles = listOf(MediaFile(video))
        main.showFragment(create, "createPost")
        settle()
    }

    @Test
    fun aVideoPostIsSentWithAGifCover() {
        myPosts("arta@mail.example")
        newVideoPost()
        // Sending only after the processing dialog closes means the GIF cover has been made.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == false }
        send(page("createPost"), "A video")

        waitUntil { title(0) == "A video" }
        val files = CommunityRoutes.parts(server.requests.last { it.path == "esplanade/uploadContent" })
            .filter { it.name == "contentFiles" }
        assertEquals("clip.mp4", files[0].fileName)
        // The second file part starts with the six-byte GIF header "GIF89a", so the cover follows
        // the video as a GIF.
        assertEquals("GIF89a", String(files[1].bytes.copyOf(6)))
    }

    @Test
    fun aCoverThatCannotBeWrittenStillClosesTheProcessingDialog() {
        myPosts("arta@mail.example")
        // A file where the covers' folder would be, so the GIF can't be written.
        File(main.externalCacheDir, "videoThumbnail").apply { deleteRecursively(); writeText("") }
        newVideoPost()
        // The only check: the dialog must close even though the cover cannot be written.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == false }
    }

    @Test
    fun leavingTheNewPostBeforeItsUploadFailsIsNoCrash() {
        myPosts("arta@mail.example")
        main.showFragment(CreatePostFragment.newInstance(), "createPost")
        settle()
        // Nothing is asserted; the test passes as long as leaving the page inside this block
        // throws nothing.
        failingLate("esplanade/uploadContent", CommunityRoutes) {
            send(page("createPost"), "Left behind")
            waitUntil { server.requests.any { it.path == "esplanade/uploadContent" } }
            // Popped once the upload is recorded, so the page is gone before its reply is handled.
            main.supportFragmentManager.popBackStack()
            settle()
        }
    }

    @Test
    fun editingAPostsTitleShowsTheNewTitle() {
        myPosts("arta@mail.example")
        val edit = openFirstPost()
        // The edit page comes pre-filled with the post's current title.
        assertEquals("Spring in Tirana", edit.findViewById<EditText>(R.id.edit_title).text.toString())
        edit.findViewById<EditText>(R.id.edit_title).setText("Summer in Tirana")
        edit.findViewById<View>(R.id.button_save).performClick()
        // The list shows the new title only once it was reloaded after saving.
        waitUntil { title(0) == "Summer in Tirana" }
    }

    @Test
    fun deletingAPostRemovesIt() {
        myPosts("arta@mail.example")
        openFirstPost().findViewById<View>(R.id.button_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { main.supportFragmentManager.findFragmentByTag("editPost") == null }
        // One post left, the other seeded title, so it was the first post that was deleted.
        waitUntil { list().adapter!!.itemCount == 1 && title(0) == "Market day in Durrës" }
    }

    /** Me, then Community, as the user goes: everyone's posts; a tap on the post of the title opens its page. */
    private fun showDetail(title: String): CommunityDetailFragment {
        // Reuses a signed-in activity when one exists; otherwise the page is browsed with no
        // session.
        if (!::main.isInitialized) main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.bottomNavigation.selectedItemId = R.id.tab_me
        settle()
        // The Me tab's fragment is tagged "tab_" plus the tab's resource id.
        page("tab_${R.id.tab_me}").findViewById<View>(R.id.button_community).performClick()
        settle()
        val list = page("community").findViewById<RecyclerView>(R.id.recyclerView)
        // Only rows laid out right now are searched, so it gives null until the post's row is
        // bound; hence the waitUntil.
        val row = { (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it) as? PostViewHolder }
            .firstOrNull { it.contentText.text.toString() == title } }
        waitUntil { row() != null }
        row()!!.itemView.performClick()
        settle()
        return main.supportFragmentManager.findFragmentByTag("communityDetail") as CommunityDetailFragment
    }

    @Test
    fun meCommunityOpensAnotherUsersPostWithoutASession() {
        val view = showDetail("Dumplings at home").requireView()
        // The author's nickname shows even without a session.
        assertEquals("Li Wei", view.findViewById<TextView>(R.id.text_nickname).text.toString())
    }

    @Test
    fun thePostPagePagesItsPicturesAndOpensTheViewerAtTheTappedOne() {
        val paths = arrayListOf("${server.baseUrl}/pic/post-4-morning.jpg", "${server.baseUrl}/pic/post-4-sunset.jpg")
        val view = showDetail("Two views of Ksamil").requireView()
        // The total is shown as "/2" and the position separately, counted from 1: page index 1
        // shows "2".
        assertEquals("/2", view.findViewById<TextView>(R.id.text_all_count).text.toString())
        val pager = view.findViewById<ViewPager>(R.id.viewPager)
        pager.currentItem = 1
        settle()
        assertEquals("2", view.findViewById<TextView>(R.id.text_position).text.toString())
        (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.tag == 1 }.performClick()
        val viewer = shadowOf(main).nextStartedActivity
        assertEquals(PhotoViewActivity::class.java.name, viewer.component!!.className)
        assertEquals(1, viewer.getIntExtra("pos", -1))
        // The viewer gets the tapped index and the full list of picture URLs.
        assertEquals(paths, viewer.getSerializableExtra("images"))
    }

    @Test
    fun leavingAPostsPageBeforeItsRequestFailsIsNoCrash() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The wildcard covers the post query, here "esplanade/query/2" for communityId 2.
        failingLate("esplanade/query/*", CommunityRoutes) {
            main.showFragment(CommunityDetailFragment.newInstance().apply { communityId = 2 }, "communityDetail")
            settle()
            waitUntil { server.requests.any { it.path == "esplanade/query/2" } }
            main.supportFragmentManager.popBackStack()
            settle()
        }
    }

    @Test
    fun likingAPostFlipsItToLikedAndTheServerKnows() {
        signIn("reader@mail.example")
        val detail = showDetail("Dumplings at home")
        val button = detail.requireView().findViewById<ImageView>(R.id.button_like)
        // Waits for the like-status request and an enabled button, so the click is not dropped.
        waitUntil { server.requests.any { it.path == "esplanade/statistics/getLike" } && button.isEnabled }
        button.performClick()
        waitUntil { detail.isLiked }
        assertEquals(R.mipmap.liked_red, shadowOf(button.drawable).createdFromResId)

        // -1 means no reply yet; checkCommunityLike asks the server about post 2 directly, and 1
        // means liked.
        var liked = -1
        KoinContextHandler.get().get<ApiClient>().checkCommunityLike(2, object : ResponseCallback<IntDataResponse> {
            override fun onSuccess(response: IntDataResponse?) { liked = response!!.data }
        })
        waitUntil { liked == 1 }
    }

    @Test
    fun aShortFirstPageAsksForNoSecondPage() {
        myPosts("arta@mail.example")
        waitUntil { title(0) != null }
        // About 500 ms of settling and sleeping gives any second-page request time to appear.
        repeat(20) { settle(); Thread.sleep(25) }
        assertFalse(server.requests.any { pageIndex(it) == "2" })
    }

    /** "My posts" of a user with 25 posts, its first page of 20 shown. */
    private fun manyPosts(): RecyclerView {
        // Adds 25 posts to the seed before signing in, owned by the login manyPosts uses.
        val posts = server.seed["community"]!!.getAsJsonArray("posts")
        repeat(25) { i ->
            posts.add(JsonParser.parseString("""{"contentId": ${100 + i}, "owner": "many@mail.example", "userName": "M", "title": "Post $i",
                "contentText": "", "filePaths": [], "createdTime": "2026-05-01 10:00:00"}"""))
        }
        val list = myPosts("many@mail.example")
        // 20 shown out of 25: the first page holds 20.
        waitUntil { list.adapter!!.itemCount == 20 }
        return list
    }

    @Test
    fun aFailedSecondPageIsAskedForAgainOnTheNextScroll() {
        val list = manyPosts()
        // Replaces the route so user-content queries now get "unavailable", failing page 2.
        server.on("esplanade/query/getUserContent") { "unavailable" }
        try {
            list.scrollToPosition(19)
            waitUntil { server.requests.any { pageIndex(it) == "2" } }
            repeat(10) { settle(); Thread.sleep(25) }
        } finally {
            // Restores the normal routes even if the block fails, so later waits get real replies.
            CommunityRoutes.register(server)
        }
        // Each poll scrolls to the top and back to the end to ask again; 25 items means the
        // retried page 2 brought the last 5.
        waitUntil { list.scrollToPosition(0); settle(); list.scrollToPosition(19); list.adapter!!.itemCount == 25 }
    }

    @Test
    fun aChangeReloadsFromTheFirstPage() {
        val list = manyPosts()
        list.scrollToPosition(19)
        // 25 is 20 from page 1 plus the 5 left on page 2.
        waitUntil { list.adapter!!.itemCount == 25 }
        list.scrollToPosition(0)
        settle()
        // Posting the string "communityChange" on the default EventBus triggers the reload.
        EventBus.getDefault().post("communityChange")
        waitUntil { list.adapter!!.itemCount == 20 }
        // The last request asked for pageIndex "1", and the count fell back to one page of 20.
        assertEquals("1", pageIndex(server.requests.last()))
    }

    @Test
    fun aRecycledCardShowsNoPlayTipForAPostWithoutVideo() {
        // Inflates with the app theme so the card's themed attributes resolve outside an activity.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val card = PostViewHolder.create(LayoutInflater.from(context).inflate(R.layout.item_community, null),
            object : ItemClickListener { override fun onItemClick(view: View?, position: Int) {} })
        // The second path is an .mp4, so the card shows the play tip.
        card.bind(CommunityItem().apply { filePaths = arrayListOf("${server.baseUrl}/pic/1.jpg", "${server.baseUrl}/v/1.mp4") })
        assertEquals(View.VISIBLE, card.playTipImage.visibility)
        // Binding the same holder to a post without files must hide the tip again.
        card.bind(CommunityItem().apply { filePaths = arrayListOf() })
        assertEquals(View.GONE, card.playTipImage.visibility)
    }
}
