/*
 * Shows the locally stored reading history in a vertical list through NewsAdapter. It reads the
 * list from ContentItemRepository once, when the view is made.
 */
package com.TortaRen.ChinaAlbanianNews.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.NewsAdapter
import app.db.dao.ContentItemRepository
import app.news.UserSettings
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import com.TortaRen.ChinaAlbanianNews.ui.MainActivityFragment
import org.koin.android.ext.android.get

/**
 * The items read lately, newest first, as ContentNavigator recorded them on opening; tapping one
 * opens it again.
 */
class HistoryFragment : MainActivityFragment() {

    /**
     * Resolved from Koin at construction and passed to the adapter.
     */
    private val mediaManager: MediaManager = get()

    companion object {
        @JvmStatic
        fun newInstance() = HistoryFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_history, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view)
        // UserSettings also comes from Koin, at the moment the view is made.
        val adapter = NewsAdapter(activity, get<UserSettings>(), mediaManager)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        // Items opened after this point appear only when the view is made again. A null result
        // shows as an empty list.
        adapter.replaceEntities(ContentItemRepository().queryOrdered(false).orEmpty())
    }
}
