/*
 * Routes an opened content item to a screen chosen by its numeric type and keeps one shared
 * history of opened items. Both open methods log the read, stop for type -1, release playing
 * videos and record the item. They then show a fragment inside MainActivity or start WebActivity
 * or DetailActivity. Live items that have not started show a notice and subscribe to a push topic
 * instead of opening.
 */
package com.TortaRen.ChinaAlbanianNews.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast

import com.TortaRen.ChinaAlbanianNews.MainActivity
import com.TortaRen.ChinaAlbanianNews.R
import app.db.dao.ContentItemRepository
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.TortaRen.ChinaAlbanianNews.ui.activity.DetailActivity
import com.TortaRen.ChinaAlbanianNews.ui.activity.WebActivity
import com.TortaRen.ChinaAlbanianNews.ui.fragment.ColumnFragment
import com.TortaRen.ChinaAlbanianNews.ui.fragment.DetailFragment
import com.TortaRen.ChinaAlbanianNews.ui.fragment.LaneDetailFragment
import com.TortaRen.ChinaAlbanianNews.ui.fragment.LivingFragment
import com.google.firebase.messaging.FirebaseMessaging

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import androidx.core.app.ShareCompat

object ContentNavigator {

    /**
     * A single repository serves the whole process because the object is a singleton. Every item
     * that passes the type -1 check is added, even when no screen is shown afterwards.
     */
    val history = ContentItemRepository()

    fun openContent(activity: Activity?, item: ContentItem) {
        openContentWithList(activity, item, null, false)
    }

    fun openContentWithList(
        activity: Activity?,
        item: ContentItem,
        list: ArrayList<ContentItem>?,
        isAutoPlay: Boolean
    ) {
        // The read is logged before the type check, so items of type -1 are counted but never
        // opened.
        StatisticsUtil.logRead(activity, item)

        if (item.type == -1) return

        com.shuyu.gsyvideoplayer.GSYVideoManager.releaseAllVideos()

        history.add(item)
        // Types 4, 6 and 7 need MainActivity. From any other activity they do nothing beyond the
        // logging and history above.
        if (item.type == 4) {
            if (activity is MainActivity) {
                activity.showFragment(
                    LaneDetailFragment.newInstance(item.id, item.showTitle()),
                    item.showTitle()
                )
            }
        } else if (item.type == 5) { // Web
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("url", item.url)
            activity?.startActivity(intent)
            StatisticsUtil.logViewUrl(activity, item)
        } else if (item.type == 6) {
            if (activity is MainActivity) {
                activity.showFragment(
                    ColumnFragment.newInstance(item.id, item.showTitle()),
                    item.showTitle()
                )
            }
        } else if (item.type == 7) {
            if (activity is MainActivity) {
                // Start times are parsed with this pattern in the device's default time zone. Text
                // that does not match throws and is caught below.
                val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                if (!TextUtils.isEmpty(item.startTime)) {
                    try {
                        val startDate = df.parse(item.startTime)
                        if (startDate != null) {
                            // A start one hour ahead leaves a positive difference of 3600000 ms,
                            // so the notice is shown and nothing opens.
                            val currDate = Date().time
                            // Live broadcast has not started yet
                            if (startDate.time - currDate > 0) {
                                Toast.makeText(
                                    activity,
                                    R.string.broadcast_not_started,
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                                // An item id of 42 gives the topic live_42. The return that
                                // follows keeps the live fragment from being shown.
                                FirebaseMessaging.getInstance()
                                    .subscribeToTopic("live_${item.id}")
                                return
                            }
                        }
                    } catch (e: Exception) {
                        // A parse failure is only printed. Control falls through and the live
                        // fragment opens, as it also does for an empty start time.
                        e.printStackTrace()
                    }
                }
                activity.showFragment(LivingFragment.newInstance(item), "living")
            }
        } else {
            if (activity is MainActivity) {
                // The list and autoplay flag reach only this fragment path.
                val fragment = DetailFragment.newInstanceWithList(item, list)
                fragment.autoPlay = isAutoPlay
                activity.showFragment(fragment, "detail")
            } else {
                val intent = Intent(activity, DetailActivity::class.java)
                val bundle = Bundle()
                // DetailActivity receives just the item, as a Serializable under the key item, so
                // the list and isAutoPlay are dropped on this path.
                bundle.putSerializable("item", item)
                intent.putExtras(bundle)
                activity?.startActivity(intent)
            }
        }
    }

    fun shareContent(activity: Context?, title: String, contentId: Int) {
        // A Context that is not an Activity is ignored: nothing is logged and no chooser opens.
        if (activity is Activity) {
            StatisticsUtil.logShareText(activity, title, contentId)

            ShareCompat.IntentBuilder.from(activity)
                .setType("text/plain")
                .setText("${activity.getString(R.string.app_name)} - $title\nhttps://news.example/share/shareInfo?id=$contentId")
                .startChooser()
        }
    }

    fun openWebPage(activity: Activity?, url: String) {
        // This uses the same url extra as the type 5 branch, but it logs nothing.
        val intent = Intent(activity, WebActivity::class.java)
        intent.putExtra("url", url)
        activity?.startActivity(intent)
    }
}
