/*
 * Binds one lane of content: an optional title, a nested list of at most 12 content items shown
 * through a NewsAdapter, and a "more" button that opens the lane's detail fragment. The holder
 * keeps the activity, UserSettings and MediaManager it was built with, and hands them to a new
 * NewsAdapter on each bind. The constructor is private, so holders come from the companion
 * factory.
 */
package ui.holder

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.TortaRen.ChinaAlbanianNews.MainActivity
import com.TortaRen.ChinaAlbanianNews.R
import app.adapter.NewsAdapter
import app.news.UserSettings
import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.TortaRen.ChinaAlbanianNews.model.LaneItem
import com.TortaRen.ChinaAlbanianNews.ui.fragment.LaneDetailFragment

class LaneHolder private constructor(
       view: View,
       val activity: Activity?,
       val tempManager: UserSettings,
       val mediaManager: MediaManager
): RecyclerView.ViewHolder(view) {

    val titleLayout: LinearLayout = view.findViewById(R.id.view_title)
    val titleView: TextView = view.findViewById(R.id.text_title)
    val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView)
    val moreButton: TextView = view.findViewById(R.id.button_more)
    val divider: View = view.findViewById(R.id.divide)

    companion object {
        @JvmField
        val factory = LaneHolderFactory()
    }

    fun bind(entity: LaneItem) {
        if (TextUtils.isEmpty(entity.title)) {
            titleView.visibility = View.GONE
        } else {
            titleView.visibility = View.VISIBLE
            titleView.text = entity.title
        }
        // A new layout manager is set on each bind. With nested scrolling off, the inner list does
        // not take part in the outer list's nested scrolling.
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.isNestedScrollingEnabled = false
        // The divider is hidden on every bind, whatever the lane holds.
        divider.visibility = View.GONE

        // With empty data the adapter is removed, so a recycled holder shows no items of the
        // previous lane.
        if (entity.data.isNotEmpty()){
            // A new adapter per bind means no items or adapter state carry over from the lane this
            // holder showed before.
            val adapter = NewsAdapter(activity, tempManager, mediaManager)
            recyclerView.adapter = adapter

            var dataList: MutableList<ContentItem> = entity.data
            // Only the first 12 items are shown. For 20 items, positions 0 to 11 are copied into a
            // new ArrayList, so the adapter does not hold a subList view backed by the lane's own
            // list. For 12 or fewer items, the lane's list is passed as it is.
            if (dataList.size > 12) {
                val subList: List<ContentItem> = dataList.subList(0, 12)
                dataList = ArrayList(subList)
            }

            adapter.replaceEntities(dataList)
        } else recyclerView.adapter = null

        // Only a value of exactly 1 shows the title bar; 0 or any other value hides it.
        titleLayout.visibility = if(entity.showTitle == 1) View.VISIBLE else View.GONE
        if (entity.showDetail == 1) {
            moreButton.visibility = View.VISIBLE
            // The click listener is attached only when an activity was supplied.
            activity?.let {
                moreButton.setOnClickListener {
                    onMoreClick(activity, entity, it)
                }
            }
        } else {
            moreButton.visibility = View.GONE
        }
    }

    /**
     * Opening the detail only happens when the activity is a MainActivity. It passes the lane id
     * and title to the fragment and uses the title again for showFragment. Other activities ignore
     * the click.
     */
    private fun onMoreClick(activity: Activity, entity: LaneItem, view: View) {
        if (activity is MainActivity) {
            activity.showFragment(LaneDetailFragment.newInstance(entity.id, entity.title), entity.title)
        }
    }

    class LaneHolderFactory {
        fun create(view: View, activity: Activity?, tempManager: UserSettings, mediaManager: MediaManager): LaneHolder {
            return LaneHolder(view, activity, tempManager, mediaManager)
        }
    }
}
