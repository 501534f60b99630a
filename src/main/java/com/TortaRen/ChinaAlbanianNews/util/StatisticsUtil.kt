/*
 * Records user actions. Most methods send one named event carrying a title and an id to Firebase
 * Analytics and the same event to Umeng, then post a counter update through the API client with a
 * reply callback that ignores the result. The analytics part runs only when a Context is given,
 * while the server call runs regardless. Content items go through likeNews with a numeric type
 * code, community items use separate increment calls, and some events go only to analytics. Play
 * progress is rate-limited through one shared timestamp. The API client is resolved lazily from
 * Koin on the first server call, so Koin must be started before then.
 */
package com.TortaRen.ChinaAlbanianNews.util

import android.content.Context
import android.os.Bundle
import app.api.ApiClient
import app.news.PlayModel
import com.TortaRen.ChinaAlbanianNews.model.CommunityItem
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.google.firebase.analytics.FirebaseAnalytics
import com.umeng.analytics.MobclickAgent
import org.koin.core.KoinComponent

/**
 * A single shared instance; KoinComponent supplies getKoin() for resolving the API client.
 */
object StatisticsUtil : KoinComponent {
    /**
     * Type codes sent as the second argument of likeNews to label the action; logRead and
     * logViewUrl both send the view code.
     */
    private const val STATS_TYPE_LIKE = 0
    private const val STATS_TYPE_VIEW_URL = 2
    private const val STATS_TYPE_COMMENT = 3
    private const val STATS_TYPE_SHARE = 4
    private const val STATS_TYPE_FAVORITE = 5
    private const val STATS_TYPE_PLAY_VIDEO = 6
    private const val STATS_TYPE_PLAY_AUDIO = 7

    // Minimum interval between play time reports (ms)
    private const val MIN_REPORT_INTERVAL_MS = 500L
    /**
     * Time of the last accepted play-time report, shared by all callers; starting at 0 lets the
     * first valid report through.
     */
    private var lastReportTime = 0L

    /**
     * Reads the root scope on each access; it is used only inside the lazy block below.
     */
    private val scope get() = getKoin()._scopeRegistry.rootScope
    /**
     * Defers the lookup until the first server call; Kotlin's default lazy is synchronized, so the
     * client is resolved once.
     */
    private val statsServiceLazy = lazy { scope.get<ApiClient>() }
    private val statsService: ApiClient
        get() = statsServiceLazy.value

    fun logLike(context: Context?, item: ContentItem) {
        // Analytics is skipped when context is null, but the server report below still goes out.
        context?.let {
            val params = Bundle().apply {
                putString("name", item.title)
                putInt("id", item.id)
            }
            FirebaseAnalytics.getInstance(it).logEvent("likeNews", params)
            // Umeng gets the id under the key xid, whereas Firebase gets it under id.
            MobclickAgent.onEventObject(it, "likeNews", mapOf("name" to item.title, "xid" to item.id))
        }
        // The third argument is 0 in every likeNews call in this object.
        statsService.likeNews(item.id, STATS_TYPE_LIKE, 0, LikeReportCallback())
    }

    fun logShare(context: Context?, item: ContentItem) {
        // Delegates so that sharing an item and sharing raw text produce the same events.
        logShareText(context, item.title, item.id)
    }

    fun logShareText(context: Context?, title: String, id: Int) {
        // Prints to standard output before the context check, so it runs even when analytics is
        // skipped.
        println("share: $title - $id")
        context?.let {
            val params = Bundle().apply {
                putString("name", title)
                putInt("id", id)
            }
            FirebaseAnalytics.getInstance(it).logEvent("share", params)
            MobclickAgent.onEventObject(it, "share", mapOf("name" to title, "xid" to id))
        }
        statsService.likeNews(id, STATS_TYPE_SHARE, 0, ShareReportCallback())
    }

    fun logFavorite(context: Context?, item: ContentItem) {
        context?.let {
            val params = Bundle().apply {
                putString("name", item.title)
                putInt("id", item.id)
            }
            FirebaseAnalytics.getInstance(it).logEvent("favorite", params)
            MobclickAgent.onEventObject(it, "favorite", mapOf("name" to item.title, "xid" to item.id))
        }
        statsService.likeNews(item.id, STATS_TYPE_FAVORITE, 0, FavoriteReportCallback())
    }

    fun logViewUrl(context: Context?, item: ContentItem) {
        context?.let {
            val params = Bundle().apply {
                putString("name", item.title)
                putInt("id", item.id)
            }
            FirebaseAnalytics.getInstance(it).logEvent("viewUrl", params)
            MobclickAgent.onEventObject(it, "viewUrl", mapOf("name" to item.title, "xid" to item.id))
        }
        // Sends the same type code as logRead; only the analytics event name and callback differ.
        statsService.likeNews(item.id, STATS_TYPE_VIEW_URL, 0, ViewUrlReportCallback())
    }

    fun logComment(context: Context?, item: ContentItem) {
        context?.let {
            val params = Bundle().apply {
                putString("name", item.title)
                putInt("id", item.id)
            }
            FirebaseAnalytics.getInstance(it).logEvent("comment", params)
            MobclickAgent.onEventObject(it, "comment", mapOf("name" to item.title, "xid" to item.id))
        }
        statsService.likeNews(item.id, STATS_TYPE_COMMENT, 0, CommentReportCallback())
    }

    /**
     * Community items are keyed by contentId rather than id in both analytics and the server call.
     */
    fun logCommunityComment(context: Context?, item: CommunityItem) {
        context?.let {
            val params = Bundle().apply {
                putString("name", item.title)
                putInt("id", item.contentId)
            }
            // Uses the same "comment" event name as logComment, so analytics counts both together;
            // only the server call differs.
            FirebaseAnalytics.getInstance(it).logEvent("comment", params)
            MobclickAgent.onEventObject(it, "comment", mapOf("name" to item.title, "xid" to item.contentId))
        }
        // Community comments bump a counter through incrementCommentCount instead of likeNews.
        statsService.incrementCommentCount(item.contentId, CommunityCommentCallback())
    }

    /**
     * Analytics only: no server counter is updated for community shares.
     */
    fun logShareCommunity(context: Context?, item: CommunityItem) {
        context?.let {
            val params = Bundle().apply {
                putString("name", item.title)
                putInt("id", item.contentId)
            }
            FirebaseAnalytics.getInstance(it).logEvent("share", params)
            MobclickAgent.onEventObject(it, "share", mapOf("name" to item.title, "xid" to item.contentId))
        }
    }

    fun logViewCommunity(context: Context?, item: CommunityItem) {
        context?.let {
            val params = Bundle().apply {
                putString("name", item.title)
                putInt("id", item.contentId)
            }
            FirebaseAnalytics.getInstance(it).logEvent("viewCommunity", params)
            MobclickAgent.onEventObject(it, "viewCommunity", mapOf("name" to item.title, "xid" to item.contentId))
        }
        // Community views update the hot count instead of a typed likeNews report.
        statsService.incrementHotCount(item.contentId, CommunityViewCallback())
    }

    fun logPlayVideo(context: Context?, item: ContentItem) {
        context?.let {
            val params = Bundle().apply {
                putString("name", item.title)
                putInt("id", item.id)
            }
            FirebaseAnalytics.getInstance(it).logEvent("playVideo", params)
            MobclickAgent.onEventObject(it, "playVideo", mapOf("name" to item.title, "xid" to item.id))
        }
        statsService.likeNews(item.id, STATS_TYPE_PLAY_VIDEO, 0, PlayVideoReportCallback())
    }

    /**
     * Reports play progress, at most once per MIN_REPORT_INTERVAL_MS
     */
    fun reportThrottled(position: Int, id: Int, duration: Int) {
        // Non-positive duration or id drops the report without touching the timestamp, so a bad
        // call does not delay the next good one; position is not checked.
        if (duration <= 0 || id <= 0) return

        val now = System.currentTimeMillis()
        // Dropped calls are lost, not queued: with the last report at 10,000 ms, a call at 10,300
        // is skipped, and one at 10,500 is sent and becomes the new mark.
        if (now - lastReportTime >= MIN_REPORT_INTERVAL_MS) {
            lastReportTime = now
            statsService.reportPlayTime(id, position, duration, ThrottledReportCallback())
        }
    }

    fun logPlayAudio(context: Context?, model: PlayModel) {
        context?.let {
            val params = Bundle().apply {
                putString("name", model.title)
                putInt("id", model.id)
            }
            FirebaseAnalytics.getInstance(it).logEvent("playAudio", params)
            MobclickAgent.onEventObject(it, "playAudio", mapOf("name" to model.title, "xid" to model.id))
        }
        // Audio reports use the PlayModel id with the same likeNews path as content items.
        statsService.likeNews(model.id, STATS_TYPE_PLAY_AUDIO, 0, PlayAudioReportCallback())
    }

    fun logDeeplink(context: Context?, from: String) {
        context?.let {
            val params = Bundle().apply {
                putString("from", from)
            }
            // Firebase only: this event is not sent to Umeng and makes no server call.
            FirebaseAnalytics.getInstance(it).logEvent("deeplinkIn", params)
        }
    }

    /**
     * Analytics only, with no server report.
     */
    fun logNavigationClick(context: Context?, name: String, id: Int) {
        context?.let {
            val params = Bundle().apply {
                putString("name", name)
                putInt("id", id)
            }
            FirebaseAnalytics.getInstance(it).logEvent("navigationClick", params)
            MobclickAgent.onEventObject(it, "navigationClick", mapOf("name" to name, "xid" to id))
        }
    }

    /**
     * Analytics only, with no server report.
     */
    fun logTabClick(context: Context?, name: String, id: Int) {
        context?.let {
            val params = Bundle().apply {
                putString("name", name)
                putInt("id", id)
            }
            FirebaseAnalytics.getInstance(it).logEvent("tabClick", params)
            MobclickAgent.onEventObject(it, "tabClick", mapOf("name" to name, "xid" to id))
        }
    }

    fun logRead(context: Context?, item: ContentItem) {
        context?.let {
            val params = Bundle().apply {
                putString("name", item.title)
                putInt("id", item.id)
            }
            FirebaseAnalytics.getInstance(it).logEvent("readNews", params)
            MobclickAgent.onEventObject(it, "readNews", mapOf("name" to item.title, "xid" to item.id))
        }
        // Reads are reported to the server with the view-URL type code.
        statsService.likeNews(item.id, STATS_TYPE_VIEW_URL, 0, ReadReportCallback())
    }

    /**
     * Analytics only; the keyword goes under name and no id is sent.
     */
    fun logSearch(context: Context?, keyword: String) {
        context?.let {
            val params = Bundle().apply {
                putString("name", keyword)
            }
            FirebaseAnalytics.getInstance(it).logEvent("search", params)
            MobclickAgent.onEventObject(it, "search", mapOf("name" to keyword))
        }
    }
}
