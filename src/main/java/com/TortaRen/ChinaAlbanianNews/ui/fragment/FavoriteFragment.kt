/*
 * Lists the user's favorites with pull-to-refresh and endless scrolling. The page counter, loading
 * flag and hasMore flag are shared by the refresh listener, the scroll listener and the request
 * callbacks. A refresh restarts at page 1, scrolling near the end moves to the next page, and each
 * reply either replaces the list (page 1) or appends to it. A failure steps the page back and
 * shows a toast, and a reply for a page that is no longer current is ignored.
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
import app.adapter.NewsAdapter
import app.api.ApiClient
import app.api.ResponseCallback
import app.news.UserSettings
import response.GetFavoriteResponse
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import com.TortaRen.ChinaAlbanianNews.ui.MainActivityFragment
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

class FavoriteFragment : MainActivityFragment() {


    val apiClient by inject<ApiClient>()
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var adapter: NewsAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private val mediaManager: MediaManager = get()

    /**
     * Only compared against the size of the first page; it is not sent with the request.
     */
    private var pageSize = 20
    private var page = 1
    /**
     * 上次可见的位置
     */
    private var lastVisiblePosition = 0
    /**
     * 所有总条数
     */
    private var totalItemCount = 0
    /**
     * 若想在还有5条的时候，提前开始
     */
    private var visibleThreshold = 5
    /**
     * 是否正在加载数据
     */
    private var loading = false
    /**
     * 还有没有更多
     */
    private var hasMore = true

    companion object Factory {
        @JvmStatic
        fun newInstance(): FavoriteFragment =
                FavoriteFragment().apply {
                }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_favorite, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recycler_view)
        refreshLayout = view.findViewById(R.id.refreshLayout)

        // Resets paging to page 1 and lets scrolling load further pages again.
        refreshLayout.setOnRefreshListener {
            //刷新
            page = 1
            loadFavorites()
            hasMore = true
        }
        val userSetting = get<UserSettings>()
        adapter = NewsAdapter(activity, userSetting, mediaManager)

        layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int
            ) {
                super.onScrolled(recyclerView, dx, dy)
                totalItemCount = layoutManager.itemCount
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                // Loads when no request is running, more pages may exist and the last visible row
                // is within five of the end: with 20 rows and row 15 visible, 20 <= 15 + 5
                // triggers a load.
                if (!loading && totalItemCount <= lastVisiblePosition + visibleThreshold && hasMore) {
                    // page goes up before the request; a failed request rolls it back, so the next
                    // scroll asks for that page again.
                    page++
                    loadFavorites()
                }
            }
        })

        loadFavorites()
    }

    fun loadFavorites() {
        loading = true
        // Captures the page at send time so the reply can be matched against it.
        val requestPage = page
        apiClient.getCollectionData(
            null,
            page,
            object : ResponseCallback<GetFavoriteResponse> {
                override fun onFailure(throwable: Throwable?) {
                    refreshLayout.isRefreshing = false
                    loading = false
                    // Never drops below 1, so a failed first page is retried as page 1.
                    if (page > 1) page--
                    val context = context ?: return
                    Toast.makeText(
                        context,
                        R.string.net_error,
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onSuccess(response: GetFavoriteResponse?) {
                    // A reply for a page that a refresh has since reset is dropped.
                    if (requestPage != page) return
                    refreshLayout.isRefreshing = false
                    loading = false

                    response?.data?.let { newsList ->
                        if (page == 1) {
                            // The first page replaces whatever was shown, so a refresh clears the
                            // pages loaded before it.
                            adapter?.replaceEntities(newsList)
                            // A first page with fewer than 20 rows, e.g. 12, means no further page
                            // is requested.
                            if (newsList.size < pageSize) hasMore = false //没有更多数据了
                        } else {
                            // On later pages only an empty reply ends paging; a short one still
                            // lets the next scroll ask again.
                            if (newsList.isEmpty()) {
                                hasMore = false
                                // No toast once the fragment is detached, but hasMore has already
                                // been set to false.
                                val context = context ?: return
                                Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT)
                                    .show()
                            } else {
                                adapter?.appendEntities(newsList)
                            }
                        }
                    }

                }
            })
    }
}
