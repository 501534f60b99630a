/*
 * Binds one lane to a row: a title, a vertical nested list of the lane's first items, and a header
 * whose "more" button opens the lane's detail screen. Each bind rebuilds the list from scratch: it
 * makes a new layout manager and either a new ContentAdapter or no adapter. The showTitle and
 * showDetail flags count as on only when they equal 1. Holders are built only through create,
 * because the constructor is private.
 */
package ui.holder

import app.adapter.ContentAdapter
import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.TortaRen.ChinaAlbanianNews.MainActivity
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import com.TortaRen.ChinaAlbanianNews.model.LaneItem
import com.TortaRen.ChinaAlbanianNews.ui.fragment.LaneDetailFragment
import app.news.UserSettings

/**
 * ViewHolder for a lane: title, a nested list of up to 12 items and a "more" button.
 */
class BigPicLaneViewHolder private constructor(
    itemView: View,
    private val activity: Activity?,
    private val tempManager: UserSettings,
    private val mediaManager: MediaManager
) : RecyclerView.ViewHolder(itemView) {

    private val titleLayout: LinearLayout = itemView.findViewById(R.id.view_title)
    private val titleText: TextView = itemView.findViewById(R.id.text_title)
    private val recyclerView: RecyclerView = itemView.findViewById(R.id.recyclerView)
    private val moreButton: TextView = itemView.findViewById(R.id.button_more)
    private val divider: View = itemView.findViewById(R.id.divide)

    fun bind(entity: LaneItem) {
        // Title
        if (android.text.TextUtils.isEmpty(entity.title)) {
            // TextUtils.isEmpty treats null and "" alike, so both hide the title text.
            titleText.visibility = View.GONE
        } else {
            titleText.visibility = View.VISIBLE
            titleText.text = entity.title
        }

        // Setup RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // The inner list takes no part in nested scrolling, so it moves with the outer list and
        // does not scroll on its own.
        recyclerView.isNestedScrollingEnabled = false
        // The divider is hidden on every bind, whatever the lane holds.
        divider.visibility = View.GONE
        // With empty data the adapter is removed, so a recycled holder shows no items the previous
        // lane left.
        if (entity.data.isNotEmpty()) {
            // A fresh adapter per bind keeps this lane's items apart from those of the lane the
            // recycled holder showed before.
            val contentAdapter = ContentAdapter(
                activity,
                tempManager,
                mediaManager
            )
            recyclerView.adapter = contentAdapter
            val items = if (entity.data.size > 12) {
                // subList is only a view of the lane's data, so ArrayList copies it out. With 20
                // items, indices 0 to 11 are kept.
                ArrayList(entity.data.subList(0, 12))
            } else {
                entity.data
            }
            contentAdapter.setItems(items)
        } else recyclerView.adapter = null

        // Title layout visibility
        titleLayout.visibility = if (entity.showTitle == 1) View.VISIBLE else View.GONE

        // More button
        if (entity.showDetail == 1) {
            moreButton.visibility = View.VISIBLE
            if (activity != null) {
                // The listener captures this bind's entity, so a click opens the lane currently
                // shown. No listener is set when activity is null.
                moreButton.setOnClickListener {
                    // The detail fragment can only be shown through MainActivity, so a click from
                    // any other activity does nothing.
                    if (activity is MainActivity) {
                        activity.showFragment(
                            LaneDetailFragment.newInstance(entity.id, entity.title),
                            entity.title
                        )
                    }
                }
            }
        } else {
            moreButton.visibility = View.GONE
        }
    }

    companion object {
        /**
         * This is the only way to build the holder, since the constructor is private.
         */
        fun create(
            view: View,
            activity: Activity?,
            tempManager: UserSettings,
            mediaManager: MediaManager
        ): BigPicLaneViewHolder {
            return BigPicLaneViewHolder(view, activity, tempManager, mediaManager)
        }
    }
}
