/*
 * Checks push messages, read reports and throttled play-time reports. push feeds a RemoteMessage
 * with a type, id, title and date into a MessageService set up by Robolectric, which must post one
 * notification. tapIntent reads the intent behind that notification's tap, so a test can open
 * MainActivity with it or inspect its extras. The other tests read the stub server's request log
 * and the event lists exposed by FirebaseAnalytics and MobclickAgent.
 */
package com.TortaRen.ChinaAlbanianNews

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.TortaRen.ChinaAlbanianNews.service.MessageService
import com.TortaRen.ChinaAlbanianNews.util.ContentNavigator
import com.TortaRen.ChinaAlbanianNews.util.StatisticsUtil
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.RemoteMessage
import com.umeng.analytics.MobclickAgent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.PushRoutes

class PushTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun push(id: Int, title: String) {
        Robolectric.setupService(MessageService::class.java).onMessageReceived(RemoteMessage(
            mapOf("type" to "1", "id" to "$id", "title" to title, "date" to "2024-05-01"),
            RemoteMessage.Notification(title, "body")
        ))
    }

    /**
     * single() fails unless exactly one notification is posted. After two pushes, the later one
     * must have replaced the earlier.
     */
    private fun shownNotification(): Notification =
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()

    /**
     * savedIntent is the intent held by the notification's PendingIntent.
     */
    private fun tapIntent(notification: Notification): Intent = shadowOf(notification.contentIntent).savedIntent

    @Test
    fun aPushedMessageShowsANotificationWhoseTapOpensItsItem() {
        push(42, "Tirana")
        val notification = shownNotification()
        assertEquals("Tirana", notification.extras.getString(Notification.EXTRA_TITLE))

        // Opening MainActivity with that intent must add a detail fragment whose item argument
        // carries the pushed id and title.
        val main = Robolectric.buildActivity(MainActivity::class.java, tapIntent(notification)).setup().get()
        waitUntil { main.supportFragmentManager.findFragmentByTag("detail") != null }
        val opened = main.supportFragmentManager.findFragmentByTag("detail")!!.requireArguments().getSerializable("item") as ContentItem
        assertEquals(42 to "Tirana", opened.id to opened.title)
    }

    @Test
    fun aLaterMessageCarriesItsOwnItemNotTheEarlierOne() {
        push(1, "First")
        push(2, "Second")
        // The tap intent must carry the second item under the content extra, not a PendingIntent
        // still holding the first.
        val item = tapIntent(shownNotification()).getSerializableExtra("content") as ContentItem
        assertEquals(2, item.id)
    }

    @Test
    fun openingAnArticleSendsOneReadReport() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ContentNavigator.openContent(main, ContentItem().apply { id = 7; type = 1; title = "Read me" })
        waitUntil { server.requests.any { it.path == "detail/praise" } }
        // Extra time so a duplicate report, if one were sent, is recorded before the count.
        Thread.sleep(300)
        // Type 2 is the read (and URL view) code.
        assertEquals(listOf(7 to 2), server.requests.filter { it.path == "detail/praise" }.map { it.int("id") to it.int("type") })
        // The same read is also logged to both analytics event lists with id 7.
        assertEquals(7, FirebaseAnalytics.getInstance(app).events.last { it.first == "readNews" }.second!!.getInt("id"))
        assertEquals(7, MobclickAgent.events.last { it.first == "readNews" }.second["xid"])
    }

    @Test
    fun playTimeReportsCloserThanHalfASecondAreSentOnce() {
        Thread.sleep(500) // past any report an earlier test made
        StatisticsUtil.reportThrottled(1, 9, 0) // no duration: dropped, and it holds nothing off
        // 10 is sent. 20 comes less than half a second later and is dropped.
        StatisticsUtil.reportThrottled(1, 9, 10)
        StatisticsUtil.reportThrottled(1, 9, 20)
        Thread.sleep(500)
        // Half a second has passed since then, so 30 is sent: the expected times are 10 and 30.
        StatisticsUtil.reportThrottled(1, 9, 30)
        waitUntil { (PushRoutes.playTimes(server)[9]?.size ?: 0) >= 2 }
        // Extra time so a third report, if one were sent, would appear.
        Thread.sleep(300)
        // Sorted because the two reports may arrive in either order.
        assertEquals(listOf(10, 30), PushRoutes.playTimes(server)[9]!!.map { it.time }.sorted())
    }
}
