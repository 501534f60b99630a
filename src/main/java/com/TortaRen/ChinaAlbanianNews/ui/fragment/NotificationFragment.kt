/*
 * Lists the user's notifications page by page, with pull-to-refresh and loading of further pages
 * while scrolling. The paging state lives in fields shared by the refresh listener, the scroll
 * listener and the request callback. page is the page last asked for, loading blocks a second
 * scroll request while one is pending, and hasMore stops scroll loads once the server runs out.
 * Page 1 replaces the adapter's rows and later pages are appended.
 */
package com.TortaRen.ChinaAlbanianNews.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.NotificationAdapter
import app.api.ApiClient
import app.api.ResponseCallback
import app.news.UserSettings
import response.GetNotificationDataResponse
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import com.TortaRen.ChinaAlbanianNews.ui.MainActivityFragment
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

class NotificationFragment : MainActivityFragment() {
    private val service: ApiClient by inject()

    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var adapter: NotificationAdapter
    private val mediaManager: MediaManager = get()

    private var loading = false
    private var hasMore = true
    private var page = 1
    /**
     * This is the number of rows from the end at which the next page is requested.
     */
    private var visibleThreshold = 5
    private var lastVisibleItem = 0
    private var totalItemCount = 0
    /**
     * A first page shorter than this is taken to be the whole list.
     */
    private var pageSize = 20

    companion object {
        @JvmStatic
        fun newInstance(): NotificationFragment {
            return NotificationFragment()
        }

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_notification, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recycler_view)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        refreshLayout.setOnRefreshListener {
            // A refresh starts again from page 1 and turns paging back on if an earlier short or
            // empty page had turned it off.
            page = 1
            loadPage()
            hasMore = true
        }

        val userSettings = get<UserSettings>()
        adapter = NotificationAdapter(activity, userSettings, mediaManager)
        layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                totalItemCount = layoutManager.itemCount
                // Example: with 20 rows loaded and row 15 the last one visible, 20 <= 15 + 5
                // holds, so the next page is requested. At row 14 it is not.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                // Load the next page when the end of the list comes near
                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold) && hasMore) {
                    // The page is advanced before the request and rolled back on error, so a failed
                    // page is asked for again on the next scroll.
                    page++
                    loadPage()
                }
            }
        })

        // The first load, page 1, starts as soon as the view is created.
        loadPage()
    }

    private fun loadPage() {
        // This is set before the request so scrolling cannot start a second one. It is cleared
        // when a reply for the current page or an error arrives.
        loading = true
        val requestPage = page
        service.getNotificationData(page, object : ResponseCallback<GetNotificationDataResponse> {
            override fun onSuccess(response: GetNotificationDataResponse?) {
                // A reply for a page that a refresh has since reset is dropped.
                if (requestPage != page) return
                refreshLayout.isRefreshing = false
                loading = false
                if (response != null) {
                    val list = response.data
                    if (list != null) {
                        // Page 1 replaces the rows, so a refresh drops what was shown. For
                        // example, 12 rows back is fewer than 20, so paging stops.
                        if (page == 1) {
                            adapter.replaceEntities(list)
                            if (list.size < pageSize) {
                                hasMore = false
                            }
                        } else {
                            // On later pages only an empty reply ends paging. A short page, such
                            // as 7 rows, keeps hasMore true, so one more request follows.
                            if (list.isEmpty()) {
                                hasMore = false
                                // If the fragment is no longer attached, the toast is skipped, but
                                // hasMore has already been cleared.
                                val context = context ?: return
                                Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show()
                            } else {
                                adapter.addEntities(list)
                            }
                        }
                    }
                }
            }

            // Errors clear the loading flag and roll the page back so scrolling can retry, but
            // hasMore stays unchanged.
            override fun onError(e: Throwable?) {
                refreshLayout.isRefreshing = false
                loading = false
                // Page 1 is never rolled back, so the page number stays at 1 or more.
                if (page > 1) page--
                val context = context ?: return
                Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show()
            }
        })
    }
}
