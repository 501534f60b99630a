package com.TortaRen.ChinaAlbanianNews

import android.app.*
import android.content.*
import android.graphics.*
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.text.method.PasswordTransformationMethod
import android.view.*
import android.view.MotionEvent.*
import android.view.View.MeasureSpec.*
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.comment.CommentDialog
import app.detail.ArticleDetailView
import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import com.TortaRen.ChinaAlbanianNews.service.*
import com.TortaRen.ChinaAlbanianNews.ui.activity.*
import com.TortaRen.ChinaAlbanianNews.ui.fragment.CommunityDetailFragment
import com.google.firebase.messaging.RemoteMessage
import com.shuyu.gsyvideoplayer.GSYVideoManager
import org.junit.*
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.*
import org.robolectric.shadows.*
import stubs.server.*
import java.io.File
import java.time.Duration

/**
 * The app's start command: the launcher activity under Robolectric, with the stand-in server
 * running on this machine. It accepts the policy, then goes through the issues' flows as a user
 * would, tapping and typing (handing in only what the outside world would: a gallery pick, a push
 * message), printing the texts on each screen and saving a screenshot of it under target/start/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    companion object {
        /**
         * One server for the whole class, started before any activity is built.
         */
        lateinit var server: NewsServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = NewsServer().start().pointAppHere()
            println("Stand-in server at ${server.baseUrl}")
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /** The app's activities as the system holds them, the one on screen last. */
    private val stack = ArrayList<ActivityController<out Activity>>()
    /**
     * The cast holds only once the welcome activity has finished and been dropped by follow,
     * leaving MainActivity first.
     */
    private val main get() = stack.first().get() as MainActivity
    private val screen: View get() = stack.last().get().window.decorView
    /**
     * Main-screen fragments are tagged "tab_" plus the tab's numeric id.
     */
    private val me get() = page("tab_${R.id.tab_me}")
    private val email = "new.reader@mail.example"
    /**
     * 720x1280 is w360dp-h640dp at xhdpi (2x). This canvas only drives the draw pass and is never
     * saved.
     */
    private val frame = Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888))
    private var shots = 0
    private var toasts = 0

    // Time passes: the main looper runs (server replies come on other threads), a frame is drawn.

    private fun settle(millis: Long = 20) {
        // Half the time passes for real so server threads can answer. Then the looper's clock
        // moves the full amount: settle(300) sleeps 150 ms and advances 300 ms.
        Thread.sleep(millis / 2)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        if (stack.isNotEmpty()) screen.draw(frame)
    }

    /** What get gives once it gives something (within ten seconds). */
    private fun <T : Any> await(what: String, get: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // A throw inside get, such as !! on a fragment not yet added, counts as not yet.
            runCatching(get).getOrNull()?.let { return it }
            // The deadline is checked after a try, so a value ready at the last moment still
            // returns.
            check(System.currentTimeMillis() < end) { "Gave up waiting for $what" }
            settle()
        }
    }

    /**
     * false becomes null, which keeps await waiting.
     */
    private fun waitFor(what: String, done: () -> Boolean) = await(what) { done().takeIf { it } }

    // What is on screen.

    private fun all(view: View): Sequence<View> = sequence {
        yield(view)
        // Depth first, a parent before its children, so the first match is the highest in the
        // tree.
        if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(all(view.getChildAt(i)))
    }

    /**
     * isShown needs every ancestor visible; the rect check fails for a view scrolled wholly out of
     * sight.
     */
    private fun View.onScreen() = isShown && getGlobalVisibleRect(Rect())

    private fun shown(root: View, text: String) = all(root).firstOrNull { it is TextView && it.text.toString() == text && it.onScreen() }

    private fun find(root: View, text: String) = await("\"$text\" on screen") { shown(root, text) }

    /**
     * A missing id makes onScreen throw on null, and await just keeps waiting.
     */
    private fun find(root: View, id: Int) =
        await("${app.resources.getResourceEntryName(id)} on screen") { root.findViewById<View>(id).takeIf { it.onScreen() } }

    /** A page of the main screen (a tab or a sub-screen) by its fragment tag, once it shows. */
    private fun page(tag: String) =
        await("the $tag screen") { main.supportFragmentManager.findFragmentByTag(tag)!!.requireView().takeIf { it.onScreen() } }

    /** The page of the home tab's category pager that is on screen. */
    private fun category(): Fragment = main.supportFragmentManager.findFragmentByTag("tab_${R.id.tab_news}")!!
        .childFragmentManager.fragments.first { it.view?.onScreen() == true }

    private fun categoryList() = category().requireView().findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * Climbs to the list's direct child. Outside a RecyclerView, the cast fails at the top of the
     * tree.
     */
    private fun rowOf(view: View): View = if (view.parent is RecyclerView) view else rowOf(view.parent as View)

    private fun articlePage() = shadowOf(page("detail").findViewById<FrameLayout>(R.id.webViewContainer).getChildAt(0) as WebView)

    // A finger on the window, in the middle of the view's part on screen: what is on top there gets it.

    private fun touch(view: View, action: Int, dy: Float, down: Long, after: Long) {
        // The event goes to the root at the visible part's centre, so an overlapping view takes it
        // as on a device. A positive dy moves the finger up.
        val seen = Rect().also { view.getGlobalVisibleRect(it) }
        val event = MotionEvent.obtain(down, down + after, action, seen.exactCenterX(), seen.exactCenterY() - dy, 0)
        view.rootView.dispatchTouchEvent(event)
    }

    private fun tap(view: View) {
        val down = SystemClock.uptimeMillis()
        touch(view, ACTION_DOWN, 0f, down, 0)
        // 60 ms down-to-up is well under the long-press timeout, so this counts as a tap.
        touch(view, ACTION_UP, 0f, down, 60)
        settle(200)
    }

    private fun tap(root: View, text: String) = tap(find(root, text))

    private fun tap(root: View, id: Int) = tap(find(root, id))

    private fun tap(id: Int) = tap(screen, id)

    private fun tap(text: String) = tap(screen, text)

    private fun tab(label: String) = tap(main.findViewById(R.id.bottom_navigation), label)

    private fun homeTab(label: String) = tap(main.findViewById(R.id.tabLayout), label)

    /** A finger drawn up over the list by dy pixels and lifted. */
    private fun drag(list: View, dy: Int) {
        val down = SystemClock.uptimeMillis()
        touch(list, ACTION_DOWN, 0f, down, 0)
        // Ten moves 30 ms apart, each a tenth farther: for dy 300 that is 30, 60 … 300 px. The
        // 1500 ms settle lets the scroll stop.
        for (i in 1..10) touch(list, ACTION_MOVE, dy * i / 10f, down, 30L * i)
        touch(list, ACTION_UP, dy.toFloat(), down, 330)
        settle(1500)
    }

    private fun scrollTo(list: View, text: String): View {
        // At most six 300 px drags (1800 px), then find waits or fails.
        repeat(6) { if (shown(list, text) == null) drag(list, 300) }
        return find(list, text)
    }

    private fun type(field: View, text: String) {
        field as EditText
        field.requestFocus()
        field.setText("")
        // Appending one character at a time makes text watchers see each keystroke, as in typing.
        text.forEach { field.text.append(it) }
        settle()
    }

    private fun type(id: Int, text: String) = type(find(screen, id), text)

    private fun back() {
        stack.last().get().onBackPressed()
        settle(300)
    }

    // Other activities, opened and closed as the system would.

    private fun <T : Activity> follow(type: Class<T>): T {
        val from = stack.last()
        // nextStartedActivity consumes the intent, so each opened screen is followed once.
        val intent = shadowOf(from.get()).nextStartedActivity ?: error("${from.get().javaClass.simpleName} opened no screen")
        check(intent.component?.className == type.name) { "${type.simpleName} expected, ${intent.component?.className} opened" }
        // A screen that finished itself is destroyed and dropped. Otherwise it is only stopped and
        // stays below, as the system keeps it.
        if (from.get().isFinishing) stack.remove(from.pause().stop().destroy()) else from.pause().stop()
        stack.add(Robolectric.buildActivity(type, intent).setup())
        settle(300)
        return type.cast(stack.last().get())
    }

    private fun leave() {
        val closing = stack.last()
        waitFor("${closing.get().javaClass.simpleName} to close") { closing.get().isFinishing }
        stack.remove(closing.pause().stop().destroy())
        // The screen underneath comes back through restart and resume, as after a real back.
        stack.last().restart().resume()
        settle(300)
    }

    // A screen's texts as drawn (passwords as dots, a page's text, nothing under a full-size
    // opaque view such as a sub-screen), and a screenshot.

    private fun texts(view: View, out: MutableList<String>) {
        // A view that is not VISIBLE hides its whole subtree.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank() && view.getGlobalVisibleRect(Rect())) {
            out.add(if (view.transformationMethod is PasswordTransformationMethod) "•".repeat(view.length()) else view.text.toString())
        }
        if (view is WebView) shadowOf(view).lastLoadDataWithBaseURL?.let {
            // Style blocks and tags become spaces and runs of spaces collapse:
            // "<p>Hi</p>\n<p>there</p>" gives "Hi there".
            val page = it.data.replace(Regex("<style.*?</style>|<[^>]*>"), " ").replace(Regex("\\s+"), " ")
            out.add("[page: ${page.trim()}]")
        }
        if (view is ViewGroup) {
            // sortedBy is stable, so children with equal z keep drawing order.
            val children = (0 until view.childCount).map { view.getChildAt(it) }.sortedBy { it.z }
            // The last opaque child at least as big as its parent hides every child before it.
            // With children [list, sub-screen] cover is 1 and only the sub-screen is read; -1
            // keeps all.
            val cover = children.indexOfLast {
                it.visibility == View.VISIBLE && it.background?.opacity == PixelFormat.OPAQUE &&
                    it.width >= view.width && it.height >= view.height
            }
            children.drop(cover.coerceAtLeast(0)).forEach { texts(it, out) }
        }
    }

    private fun show(name: String, root: View = screen) {
        val lines = ArrayList<String>()
        texts(root, lines)
        println("== $name: ${lines.joinToString(" | ")}")
        // A toast is printed only if one was shown since the last show.
        if (ShadowToast.shownToastCount() > toasts) println("   toast: ${ShadowToast.getTextOfLatestToast()}")
        toasts = ShadowToast.shownToastCount()
        // root must be laid out: createBitmap throws for a zero width or height.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Numbered so the files sort in flow order: 01-welcome.png, 02-policy.png.
        val file = File("target/start/%02d-%s.png".format(++shots, name))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   screenshot: ${file.absolutePath}")
    }

    private fun step(title: String) = println("\n#### $title")

    @Test
    fun start() {
        // Screenshots from an earlier run would mix with these.
        File("target/start").deleteRecursively()
        // Robolectric doesn't start the audio service that MediaManager binds: hand it over.
        val service = Robolectric.buildService(AudioService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, AudioService::class.java), service.onBind(null))
        stack.add(Robolectric.buildActivity(WelcomeActivity::class.java).setup())
        settle(1000)
        show("welcome")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        show("policy", dialog.window!!.decorView)
        println("Accepting the policy")
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
        follow(MainActivity::class.java)
        // Three seconds for the first feeds to load from the server.
        settle(3000)
        show("main")
        try {
            // The order matters. account ends signed out and forgottenPassword signs back in.
            // comments needs that session and favourites the article meScreens expects;
            // videoAndLive adds the history entry; community starts from the Me tab that myPosts
            // leaves.
            homeCategories()
            articleAndPhoto()
            column()
            videoAndLive()
            radio()
            account()
            forgottenPassword()
            comments()
            meScreens()
            myPosts()
            community()
            push()
        } catch (e: Throwable) {
            // The failing screen is saved before the error is rethrown.
            show("failed")
            throw e
        }
    }

    private fun homeCategories() {
        step("Issue 4: the home tab's categories, each with its kind of feed")
        for ((tab, sample) in listOf("Albania" to "Albania today", "China" to "Beijing marathon draws record runners",
                "Video" to "Morning in the Albanian Alps", "Live" to "Live now")) {
            homeTab(tab)
            find(category().requireView(), sample)
            // The page's class shows which kind of feed the category got.
            println("   $tab: ${category().javaClass.simpleName}")
            show("home-${tab.lowercase()}")
        }
    }

    private fun column() {
        step("Issue 15: the Albania feed's column item opens its column, with its programmes")
        homeTab("Albania")
        tap(scrollTo(categoryList(), "Weekend music column"))
        find(page("Weekend music column"), "Saturday songs")
        settle(2000) // the pictures come from the stand-in
        show("column")
        back()
    }

    private fun articleAndPhoto() {
        step("Issue 5: a news item's article, and its photo in the photo viewer")
        homeTab("Albania")
        tap("Tirana opens its new city library")
        waitFor("the article's body") { articlePage().lastLoadDataWithBaseURL != null }
        show("article")
        // Robolectric's WebView draws nothing: the page's photos are fetched as it would load them.
        val pagePhotos = Regex("<img[^>]*src=\"([^\"]+)").findAll(articlePage().lastLoadDataWithBaseURL.data).map { it.groupValues[1] }.toList()
        for (url in pagePhotos) BitmapFactory.decodeStream(java.net.URL(url).openStream()).let { println("   The page's photo $url: ${it.width}x${it.height}") }
        val photo = pagePhotos.firstOrNull() ?: error("The article has no photo")
        println("   The page's script reports a tap on $photo")
        (articlePage().getJavascriptInterface("ImageClick") as ArticleDetailView.ImageJsBridge).openImage(photo)
        val viewer = follow(PhotoViewActivity::class.java).intent
        val photos = viewer.getSerializableExtra("images") as List<*>
        // pos is zero-based; it is shown from 1.
        println("   Photo ${viewer.getIntExtra("pos", 0) + 1} of ${photos.size}")
        show("photo-viewer")
        // The tap must finish the viewer, since leave waits for that.
        tap(R.id.viewPager)
        leave()
        back()
    }

    private fun videoAndLive() {
        step("Issue 8: a video feed plays the video in view when scrolling stops; a live room")
        homeTab("Video")
        find(categoryList(), "Morning in the Albanian Alps")
        // A short drag so the list scrolls and stops, which is when the video feed starts playing.
        drag(categoryList(), 150)
        waitFor("a video to play") { GSYVideoManager.instance().playPosition >= 0 }
        // The playing position is a list position, so its row is found through the layout manager.
        val row = categoryList().layoutManager!!.findViewByPosition(GSYVideoManager.instance().playPosition)!!
        println("   Playing: ${all(row).filterIsInstance<TextView>().first { it.text.isNotBlank() }.text}")
        show("video-playing")
        homeTab("Live")
        tap(scrollTo(categoryList(), "Evening news, live"))
        val count = page("living").findViewById<TextView>(R.id.textViewNum)
        waitFor("the viewer count") { count.text.toString() == "1 watching" }
        show("live-room")
        back()
    }

    private fun radio() {
        step("Issue 7: the radio tab, its channel playing, the control panel")
        tab("Radio")
        val radio = page("tab_${R.id.tab_radio}")
        find(radio, "Morning news")
        show("radio")
        tap(radio, R.id.button_play)
        // The same MediaManager the app gets from Koin.
        val player = KoinContextHandler.get().get<MediaManager>()
        waitFor("the channel to play") { player.isPlaying }
        find(main.findViewById(R.id.view_player), "Radio Tirana International")
        show("radio-playing")
        tap(R.id.bottom_player_click_view)
        val panel = find(screen, R.id.player_sheet)
        settle(2000)
        show("player-panel")
        tap(panel, R.id.buttonPlay)
        waitFor("the player to pause") { !player.isPlaying }
        show("player-paused")
        tap(panel, R.id.buttonClose)
        tap(R.id.closeButton)
    }

    private fun account() {
        step("Issue 9: sign in screen, register, sign out")
        tab("Me")
        show("me-signed-out")
        tap(me, R.id.button_user)
        follow(SignInActivity::class.java)
        show("sign-in")
        tap(R.id.button_register)
        follow(RegisterActivity::class.java)
        type(R.id.input_email, email)
        type(R.id.input_password, "secret1")
        type(R.id.input_password_again, "secret1")
        show("register")
        tap(R.id.button_confirm)
        // leave waits for the register screen to finish itself after confirming.
        leave()
        // Expects the part of email before the @ as the shown name.
        find(me, "new.reader")
        show("me-registered")
        tap(me, R.id.button_setting)
        tap(page("setting"), R.id.buttonLogout)
        find(me, "Tap to sign in")
        show("me-signed-out-again")
    }

    private fun forgottenPassword() {
        step("Issue 9: a forgotten password reset with the mailed code, then signing in with it")
        tap(me, R.id.button_user)
        follow(SignInActivity::class.java)
        tap(R.id.button_forgot_password)
        follow(ForgetPasswordActivity::class.java)
        type(R.id.input_email, email)
        tap(R.id.button_confirm)
        find(screen, R.id.view_code_input)
        // The last mail to this address, so codes mailed earlier don't matter.
        val mail = PassportRoutes.passport(server).outbox.last { it.to == email }
        println("   The passport stand-in's outbox: code ${mail.code} to ${mail.to}")
        show("forgot-code")
        type(R.id.view_code_input, mail.code)
        type(R.id.input_password, "better2")
        type(R.id.input_new_password_again, "better2")
        show("forgot-new-password")
        tap(R.id.button_confirm)
        // SignInActivity was only stopped by follow, so it is back on top here for the new
        // password.
        leave()
        type(R.id.input_email, email)
        type(R.id.input_password, "better2")
        show("sign-in-again")
        tap(R.id.button_confirm)
        leave()
        find(me, "new.reader")
        show("me-signed-in")
    }

    private fun comments() {
        step("Issue 6: an article's comments with this session: post one, like one")
        tab("News")
        homeTab("Albania")
        tap("Tirana opens its new city library")
        val article = page("detail")
        tap(article, R.id.button_post_comment)
        val dialog = ShadowDialog.getLatestDialog() as CommentDialog
        type(dialog.editText, "Will it open on Sundays?")
        show("comment-dialog", dialog.window!!.decorView)
        tap(dialog.findViewById<View>(R.id.postButton))
        waitFor("the comment to be posted") { ShadowToast.getTextOfLatestToast() == "Comment posted" }
        println("   Favouriting the article too, for the Me tab")
        tap(article, R.id.button_favorite)
        tap(article, R.id.button_comment)
        find(page("comment"), "Will it open on Sundays?")
        show("comments")
        // The row is found afresh on each call, because the list may rebind and replace its view
        // after the like.
        val row = { rowOf(find(page("comment"), "Are there books in Chinese for beginners too?")) }
        // A non-numeric count throws; inside waitFor that only means not yet.
        val likes = { row().findViewById<TextView>(R.id.text_like_num).text.toString().toInt() }
        val before = likes()
        tap(row(), R.id.button_like)
        waitFor("the like to count") { likes() == before + 1 }
        show("comment-liked")
        back()
        back()
    }

    private fun meScreens() {
        step("Issue 10: the Me tab's screens, a new nickname, search")
        tab("Me")
        for ((label, sample) in listOf(
                "Favourites" to "Tirana opens its new city library", "History" to "Evening news, live",
                "Notifications" to "China and Albania sign a culture accord", "Settings" to "Sign out",
                "About us" to "Email: info@portal.example")) {
            // Each screen is opened by its label and closed with back before the next.
            tap(me, label)
            find(screen, sample)
            show(label.lowercase().replace(' ', '-'))
            back()
        }
        tap(me, R.id.button_change_nickname)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        type(all(dialog.window!!.decorView).first { it is EditText }, "Arben")
        show("nickname", dialog.window!!.decorView)
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
        find(me, "Arben")
        show("me-renamed")
        tab("Search")
        // The search view's own text field, from appcompat's ids.
        val field = find(screen, androidx.appcompat.R.id.search_src_text) as EditText
        type(field, "Beijing")
        // Sends the keyboard's search action, as the search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        find(page("tab_${R.id.tab_search}"), "Beijing marathon draws record runners")
        show("search")
    }

    /**
     * A solid 160x120 JPEG in the cache dir, overwritten on each call with the same name.
     */
    private fun photo(name: String, color: Int) = Uri.fromFile(File(app.cacheDir, "$name.jpg").apply {
        val bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.RGB_565).apply { eraseColor(color) }
        outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    })

    private fun myPosts() {
        step("Issue 11: my posts: a new post with photos, seen, opened and deleted")
        val title = "The harbour at Durres"
        tab("Me")
        tap(me, R.id.button_my_community)
        show("my-posts")
        tap(page("myCommunity"), R.id.button_new_post)
        println("   The gallery hands back two photos, blue then orange")
        val picked = ClipData.newRawUri("", photo("harbour", Color.BLUE))
        picked.addItem(ClipData.Item(photo("tower", Color.rgb(200, 120, 40))))
        // The new-post button must have launched the gallery from main for a result. receiveResult
        // answers that request.
        val gallery = shadowOf(main).nextStartedActivityForResult?.intent ?: error("No gallery opened")
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, Intent().apply { clipData = picked })
        type(find(page("createPost"), R.id.edit_title), title)
        type(R.id.edit_content, "Boats and the old tower in the evening.")
        show("new-post")
        tap(page("createPost"), R.id.button_post)
        find(page("myCommunity"), title)
        settle(2000) // the photo comes from the stand-in
        show("my-posts-new")
        tap(page("myCommunity"), title)
        settle(2000)
        show("edit-post")
        tap(page("editPost"), R.id.button_delete)
        // This is the framework AlertDialog, not the appcompat one used for the policy.
        val confirm = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        show("delete-post", confirm.window!!.decorView)
        tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE))
        waitFor("the post to be gone") { shown(page("myCommunity"), title) == null }
        show("my-posts-deleted")
        back()
    }

    private fun community() {
        step("Issue 16: Me, then Community: everyone's posts; a post's page: like, share, a comment")
        val title = "Two views of Ksamil"
        tap(me, "Community")
        find(page("community"), "Dumplings at home")
        settle(2000) // the photos come from the stand-in
        show("community")
        tap(page("community"), title)
        val post = page("communityDetail")
        settle(2000)
        show("post")
        tap(post, R.id.button_like)
        val detail = main.supportFragmentManager.findFragmentByTag("communityDetail") as CommunityDetailFragment
        waitFor("the like") { detail.isLiked }
        tap(post, R.id.button_share)
        // Consumes the share intent started from main.
        val share = shadowOf(main).nextStartedActivity ?: error("Nothing shared")
        println("   Shared: ${share.getStringExtra(Intent.EXTRA_TEXT)?.trim()?.replace("\n", " ")}")
        tap(post, R.id.button_post_comment)
        val dialog = ShadowDialog.getLatestDialog() as CommentDialog
        type(dialog.editText, "Which beach is this?")
        tap(dialog.findViewById<View>(R.id.postButton))
        waitFor("the comment to be posted") { ShadowToast.getTextOfLatestToast() == "Comment posted" }
        show("post-liked-commented")
        back()
        // Reopening the post loads its comments afresh to show the new one.
        tap(page("community"), title)
        find(page("communityDetail"), "Which beach is this?")
        show("post-comments")
        back()
        back()
    }

    private fun push() {
        step("Issue 12: a push message shows a notification; tapping it opens its item")
        val title = "Albanian choir wins a prize in Beijing"
        // The message is handed to onMessageReceived directly, as a push would arrive.
        Robolectric.setupService(MessageService::class.java).onMessageReceived(RemoteMessage(
            mapOf("type" to "0", "id" to "1003", "title" to title, "date" to "2024-05-19 10:43:00"),
            RemoteMessage.Notification(title, "The choir from Korca sang in the final.")))
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .lastOrNull() ?: error("No notification shown")
        show("notification", notificationView(notification))
        notification.contentIntent.send()
        // send() records the started activity on the application's shadow.
        val intent = shadowOf(app).nextStartedActivity ?: error("The notification opened nothing")
        println("   The tap starts ${intent.component?.shortClassName} (singleTask: the running one gets it)")
        // The intent goes to the running MainActivity as a new intent instead of building another
        // activity.
        stack.first().newIntent(intent)
        find(page("detail"), title)
        waitFor("the article's body") { articlePage().lastLoadDataWithBaseURL != null }
        show("pushed-article")
    }

    /** The notification as the shade would draw it. */
    private fun notificationView(notification: Notification): View {
        val view = Notification.Builder.recoverBuilder(app, notification).createContentView().apply(app, FrameLayout(app))
        // Exactly 720 px wide, at most 1280 px high.
        view.measure(makeMeasureSpec(720, EXACTLY), makeMeasureSpec(1280, AT_MOST))
        // Laid out so show gets a non-zero size to draw.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        return view
    }
}
