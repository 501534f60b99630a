/*
 * Runs the app's comment flows against the stub server. Each test builds MainActivity and can
 * register a passport session, storing its key in the Koin-held UserSettings. It then either posts
 * through the detail page's CommentDialog or shows CommentFragment under the tag "comment". Checks
 * read CommentViewHolder rows, the latest toast, the server's recorded requests and
 * DingRecordRepository. Helpers look fragments up by tag in the activity from main(), so they only
 * work after it, and replies arrive asynchronously, hence the waitUntil polling.
 */
package com.TortaRen.ChinaAlbanianNews

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.CommentAdapter
import app.comment.CommentDialog
import app.db.dao.DingRecordRepository
import app.news.UserSettings
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.TortaRen.ChinaAlbanianNews.ui.fragment.CommentFragment
import com.TortaRen.ChinaAlbanianNews.util.ContentNavigator
import content.Comment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.PassportRoutes
import ui.holder.CommentViewHolder

/**
 * Comments (issue 6): reading an article's comments, posting one from the article, and liking a
 * comment once.
 */
class CommentTest : AppTest() {

    /**
     * Its title is expected as the list's header row, and its id is the newsId the reload test
     * gives its Comment objects.
     */
    private val article = ContentItem().apply { id = 1001; title = "Tirana opens its new city library"; type = 0 }

    /**
     * With signedIn false nothing is registered or stored, which the refusal test relies on to get
     * the network-error toast and no request.
     */
    private fun main(signedIn: Boolean): MainActivity {
        val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        if (signedIn) {
            // Maps the key to the first stub user so the server accepts it; the posting test
            // expects that user's name shown as "Reader".
            PassportRoutes.passport(server).apply { sessions["reader-session"] = users.first() }
            KoinContextHandler.get().get<UserSettings>().session = "reader-session"
        }
        return act
    }

    /** Writes the text into the article's post dialog and presses its post button. */
    private fun post(act: MainActivity, text: String) {
        // Opens the detail page as a list would; idling lets the fragment commit so the "detail"
        // tag can be found.
        ContentNavigator.openContent(act, article)
        shadowOf(Looper.getMainLooper()).idle()
        act.supportFragmentManager.findFragmentByTag("detail")!!.view!!.findViewById<View>(R.id.button_post_comment).performClick()
        // The cast fails if the post button opened any other kind of dialog.
        val dialog = ShadowDialog.getLatestDialog() as CommentDialog
        dialog.editText.setText(text)
        dialog.findViewById<View>(R.id.postButton).performClick()
        // Runs the main-thread work the click queued; the server's reply can still come later.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Nullable so waitUntil can poll before the comment fragment or its view exists.
     */
    private fun comments(act: MainActivity): RecyclerView? =
        act.supportFragmentManager.findFragmentByTag("comment")?.view?.findViewById(R.id.recycler_view)

    /**
     * Fails when no holder is laid out at that position, so callers wait for the item count first.
     */
    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position) as CommentViewHolder

    @Test
    fun aPostedCommentAppearsInTheList() {
        val act = main(signedIn = true)
        post(act, "Will it open on Sundays?")
        // The toast marks the server's reply, so the list opened next already includes the new
        // comment.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Comment posted" }
        act.supportFragmentManager.findFragmentByTag("detail")!!.view!!.findViewById<View>(R.id.button_comment).performClick()
        // Four items are the header row plus the new comment and the two comments the like test
        // sees (3 = header + 2).
        waitUntil { comments(act)?.adapter?.itemCount == 4 }
        // Position 0 is the header showing the article title, not a CommentViewHolder.
        assertEquals(article.title, comments(act)!!.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.text_title).text)
        // The new comment sits right under the header, so the list is newest first.
        assertEquals("Will it open on Sundays?", comments(act)!!.row(1).contentText.text)
        assertEquals("Reader", comments(act)!!.row(1).usernameText.text)
    }

    @Test
    fun anEmptyCommentIsNotSent() {
        val act = main(signedIn = true)
        post(act, "")
        // No reply is awaited here; the sleep and idle give any send time to reach the server
        // before its absence is asserted.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(server.requests.any { it.path == "comment/addComment" })
    }

    @Test
    fun withoutASessionPostingIsRefused() {
        val act = main(signedIn = false)
        post(act, "Hello")
        // Checked right after post() idles, so the net_error toast must be up by then.
        assertEquals(act.getString(R.string.net_error), ShadowToast.getTextOfLatestToast())
        assertFalse(server.requests.any { it.path == "comment/addComment" })
    }

    @Test
    fun aCommentIsLikedOnceAndStaysLikedAfterReopening() {
        val act = main(signedIn = true)
        act.showFragment(CommentFragment.newInstance(article), "comment")
        // Three items: the header and two comments.
        waitUntil { comments(act)?.adapter?.itemCount == 3 }
        // Newest first: the seeded comment 2 with one like.
        comments(act)!!.row(1).likeButton.performClick()
        waitUntil { comments(act)!!.row(1).likeNumText.text == "2" }
        // A second tap must not raise the count; the "already liked" toast shows the tap was
        // handled.
        comments(act)!!.row(1).likeButton.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "already liked" }
        assertEquals("2", comments(act)!!.row(1).likeNumText.text)

        // A fresh fragment rebuilds the list, so the count and red icon below come from stored
        // state, not the old views.
        act.onBackPressed()
        act.showFragment(CommentFragment.newInstance(article), "comment")
        // Also waits for the holder at position 1, because row() fails while it is not laid out.
        waitUntil { comments(act)?.adapter?.itemCount == 3 && comments(act)!!.findViewHolderForAdapterPosition(1) != null }
        val row = comments(act)!!.row(1)
        assertEquals("2", row.likeNumText.text)
        // createdFromResId tells which drawable resource the button was given.
        assertEquals(R.mipmap.liked_red, shadowOf(row.likeButton.drawable).createdFromResId)
    }

    @Test
    fun aLikeWhoseReplyComesAfterAReloadStaysWithTheTappedComment() {
        val act = main(signedIn = true)
        act.showFragment(CommentFragment.newInstance(article), "comment")
        waitUntil { comments(act)?.adapter?.itemCount == 3 }
        // The like's reply is still pending when the adapter is replaced below.
        comments(act)!!.row(1).likeButton.performClick()
        // The list is reloaded, with a newer comment on top, before the like's reply comes in.
        fun comment(id: Int, likes: Int) = Comment().apply { this.id = id; newsId = article.id; likeNum = likes }
        (comments(act)!!.adapter as CommentAdapter).setComments(listOf(comment(9, 0), comment(2, 1), comment(1, 4)))
        waitUntil { ShadowToast.getTextOfLatestToast() == "Liked" }
        // Comment 9 keeps 0 likes: the late reply did not bump whatever row now sits at position
        // 1.
        assertEquals("0", comments(act)!!.row(1).likeNumText.text)
        // The only stored like record is for comment 2, the comment that was tapped.
        assertEquals(listOf(2), DingRecordRepository().findAll().map { it.commentId })
    }
}
