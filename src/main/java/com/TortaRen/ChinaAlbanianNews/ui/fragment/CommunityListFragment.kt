/*
 * Shows the community post list as a two-column staggered grid and pages it in from the API. The
 * first page replaces the adapter contents and is saved to user storage under "community". Later
 * pages are requested by the scroll listener and appended. A swipe refresh or a "communityChange"
 * event on the EventBus starts over from page 1. The fields page, loading and hasMore are shared
 * between the scroll listener and the request callbacks, and together they stop overlapping or
 * useless requests.
 */
package com.TortaRen.ChinaAlbanianNews.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.MyPostsAdapter
import app.api.ApiClient
import app.api.ResponseCallback
import app.news.UserSettings
import com.TortaRen.ChinaAlbanianNews.MainActivity
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.network.response.GetCommunityResponse
import com.TortaRen.ChinaAlbanianNews.ui.MainActivityFragment
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.get

class CommunityListFragment : MainActivityFragment() {


    private lateinit var recyclerView: RecyclerView
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var adapter: MyPostsAdapter
    private lateinit var layoutManager: StaggeredGridLayoutManager
    private val userSettings: UserSettings = get()
    private val communityRepository: ApiClient = get()
    /**
     * Page number of the latest request; it is advanced before a load-more request and stepped
     * back when that request fails.
     */
    private var page = 1
    /**
     * Turned off when the first page comes back short or a later page comes back empty, which
     * stops the scroll listener from asking for more; a reset turns it back on.
     */
    private var hasMore = true


    // misc
    private var lastVisibleItem: Int = 0
    private var totalItemCount: Int = 0
    /**
     * Set while a request is in flight so that scrolling does not start a second one; it is
     * cleared by the error callback or by a success that is not stale.
     */
    private var loading: Boolean = false
    private var visibleThreshold: Int = 5//滚动几个item开始请求
    /**
     * Only used to judge whether the first page was full: for example, 12 records against 20 means
     * there is no second page.
     */
    private var pageSize = 20

    /**
     * Starts over from the first page; hasMore is re-enabled so that load-more works again after
     * the reload.
     */
    private fun resetAndReload() {
        page = 1
        loadCommunity()
        hasMore = true
    }

    companion object {
        @JvmStatic
        fun newInstance(): CommunityListFragment {
            return CommunityListFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_community, container, false)
    }

    /**
     * Requests the current page. requestPage captures the page number so that the success callback
     * can tell whether a reset or a load-more changed the page in the meantime.
     */
    fun loadCommunity() {
        loading = true
        val requestPage = page
        communityRepository.getCommunity(page, true, object : ResponseCallback<GetCommunityResponse> {
            override fun onError(e: Throwable?) {
                refreshLayout.isRefreshing = false
                loading = false
                // On failure the page counter steps back, so the next scroll near the end asks for
                // the same page again instead of skipping it; page 1 is never decremented.
                if (page > 1) page--
            }

            override fun onSuccess(response: GetCommunityResponse?) {
                // A reply for a page that a refresh has since reset is dropped.
                if (requestPage != page) return
                loading = false
                // Page 1 replaces the list and is cached; any other page is appended, and an empty
                // one ends paging.
                response?.data?.let { data ->
                    if (page == 1) {
                        adapter.replaceData(data.records)
                        if (data.records.size < pageSize) {
                            hasMore = false
                        }
                        userSettings.storage.put("community", data)
                    } else {
                        if (data.records.isEmpty()) {
                            // no loadmore
                            hasMore = false
                        } else {
                            adapter.appendData(data.records)
                        }
                    }
                }
                // The spinner stops whether or not the response carried data.
                refreshLayout.isRefreshing = false
            }
        })
    }

    /**
     * Only the "communityChange" string is handled; PostEditFragment posts it after an edit or a
     * delete, and it reloads from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String?) {
        when (event) {
            "communityChange" -> {
                resetAndReload()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The fragment is registered only between onStart and onStop, so events posted while it is
        // stopped are not received.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.recyclerView)
        layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.setLayoutManager(layoutManager)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        adapter = MyPostsAdapter(activity)
        recyclerView.setAdapter(adapter)

        refreshLayout.setOnRefreshListener { resetAndReload() }
        view.findViewById<View>(R.id.button_new_post).setOnClickListener { (activity as? MainActivity)?.createPost() }

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                totalItemCount = layoutManager.itemCount
                // Takes the last visible position in the first span only.
                lastVisibleItem = layoutManager.findLastVisibleItemPositions(null)[0]
                // More is loaded once the last visible item is within visibleThreshold of the end:
                // with 20 items and item 15 visible, 20 <= 15 + 5 holds, so page goes from 1 to 2
                // and that page is requested.
                if (!loading && totalItemCount <= lastVisibleItem + visibleThreshold && hasMore) {
                    // End has been reached

                    page++
                    loadCommunity()
                }
            }
        })

        // First load of page 1, made after the adapter and refreshLayout exist, because the
        // callbacks write to both.
        loadCommunity()

    }
}
