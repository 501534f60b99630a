/*
 * Lists community posts from the ApiClient in a two-column staggered grid, one page at a time. The
 * first page loads when the view is made, on pull-to-refresh, and when the string
 * "communityChange" arrives on EventBus. Later pages load as scrolling reaches the last post. The
 * fields page, hasMore and loading are shared between loadCommunity and the scroll listener:
 * loadCommunity sets loading before a request and clears it in both callbacks, and the listener
 * asks for a page only when none is in flight and more remain.
 */
package com.TortaRen.ChinaAlbanianNews.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.CommunityAdapter
import app.api.ApiClient
import app.api.ResponseCallback
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.network.response.GetCommunityResponse
import com.TortaRen.ChinaAlbanianNews.ui.MainActivityFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.get

/**
 * Everyone's community posts, newest first; a tap opens the post's page. Needs no session.
 */
class CommunityFragment : MainActivityFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var adapter: CommunityAdapter
    private lateinit var layoutManager: StaggeredGridLayoutManager
    /**
     * Resolved from Koin when the fragment is constructed.
     */
    private val communityRepository: ApiClient = get()
    /**
     * The last page that loaded. Only a successful response with data changes it, so after a
     * failure the next scroll asks for the same page again.
     */
    private var page = 1
    private var hasMore = true
    /**
     * Blocks overlapping requests, because onScrolled fires many times during one gesture.
     */
    private var loading = false

    companion object {
        @JvmStatic
        fun newInstance(): CommunityFragment {
            return CommunityFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_community, container, false)
    }

    /**
     * The first page replaces the list, a later one is appended to it.
     */
    private fun loadCommunity(page: Int) {
        loading = true
        communityRepository.getCommunity(page, false, object : ResponseCallback<GetCommunityResponse> {
            override fun onError(e: Throwable?) {
                refreshLayout.isRefreshing = false
                loading = false
            }

            override fun onSuccess(response: GetCommunityResponse?) {
                loading = false
                refreshLayout.isRefreshing = false
                // A response without data ends here, and page and hasMore keep their old values.
                val data = response?.data ?: return
                this@CommunityFragment.page = page
                // For example, current 3 of 3 pages gives false, and scrolling stops fetching.
                hasMore = data.current < data.pages
                // Page 1 replaces the list, so a refresh drops any later pages already shown.
                if (page == 1) adapter.setItems(data.records) else adapter.appendItems(data.records)
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String?) {
        // Any other string on the bus is ignored.
        if (event == "communityChange") loadCommunity(1)
    }

    override fun onStart() {
        super.onStart()
        // Registered only while the fragment is started, so an event posted while it is stopped
        // does not reload the list.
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
        recyclerView.layoutManager = layoutManager
        refreshLayout = view.findViewById(R.id.refreshLayout)
        adapter = CommunityAdapter(activity)
        recyclerView.adapter = adapter
        refreshLayout.setOnRefreshListener { loadCommunity(1) }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The next page when the last loaded post shows in any column.
                val last = layoutManager.findLastVisibleItemPositions(null).maxOrNull() ?: return
                // For example, with 20 posts, a visible index of 19 asks for page + 1.
                if (!loading && hasMore && last >= adapter.itemCount - 1) loadCommunity(page + 1)
            }
        })
        // The first load, which also sets loading and so holds back scroll-triggered loads until
        // it finishes.
        loadCommunity(1)
    }
}
