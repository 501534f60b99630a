package com.TortaRen.ChinaAlbanianNews.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.NewsAdapter
import app.api.ApiClient
import app.api.ResponseCallback
import app.news.UserSettings
import response.GetItemResponse
import com.bumptech.glide.Glide
import com.TortaRen.ChinaAlbanianNews.AppController
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import com.TortaRen.ChinaAlbanianNews.ui.MainActivityFragment
import kotlin.jvm.JvmStatic
import org.koin.android.ext.android.getKoin

class LaneDetailFragment : MainActivityFragment() {
    private var title: String? = null
    private var laneId: Int = 0
    private lateinit var imageView: AppCompatImageView
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var scrollView: NestedScrollView
    private lateinit var recyclerView: RecyclerView
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var adapter: NewsAdapter
    private lateinit var webContainer: FrameLayout
    private var webView: WebView? = null

    private var loading = false
    /**
     * Resolved from the root Koin scope when the fragment is built, so the same client serves
     * every request from this fragment.
     */
    private val newsService = getKoin().get<ApiClient>()

    private var page = 1
    private var pageSize = 20
    private var hasMore: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            title = it.getString("title")
            laneId = it.getInt("id")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_lane_detail, container, false)
    }

    private fun resetAndLoad() {
        page = 1
        loadDetail()
        // hasMore is set back to true only after loadDetail() is issued; the request is
        // asynchronous, so the callback still runs later and can clear it again. A later page's
        // reply still on its way is dropped, since it no longer matches the page.
        hasMore = true
    }

    private fun loadDetail() {
        loading = true
        val requestPage = page
        newsService.getLaneDetail(laneId, 0, page, object : ResponseCallback<GetItemResponse> {
            override fun onSuccess(response: GetItemResponse?) {
                if (requestPage != page) return
                loading = false
                refreshLayout.isRefreshing = false
                // A null response or null data ends the callback here, after the spinner and
                // loading flag are already cleared, so the list stays as it was.
                val data = response?.data ?: return
                // Page 1 is the full reload (first open or pull-to-refresh): header image, HTML
                // body and list are all replaced. Later pages only append list items.
                if (page == 1) {
                    if (TextUtils.isEmpty(data.pic)) {
                        imageView.visibility = View.GONE
                    } else {
                        imageView.visibility = View.VISIBLE
                        Glide.with(AppController.instance)
                            .load(data.pic)
                            .into(imageView)
                    }

                    if (!TextUtils.isEmpty(data.content)) {
                        getMainActivity()?.let {
                            // drop the web view of an earlier first page so a refresh does not stack copies
                            webView?.let { oldWebView -> webContainer.removeView(oldWebView) }
                            webView = WebView(it)
                            webView?.let {webView->
                                webContainer.addView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                                // The lane content is wrapped in a page whose CSS caps images at
                                // the screen width, stretches videos to full width and turns off
                                // zoom.
                                webView.loadDataWithBaseURL("about:blank", "<html><meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no'></meta>" +
                                    "<head><style type=\"text/css\">img{max-width: 100%; width:auto; height: auto;}" +
                                    "video{width:100%; height: auto;}body{font-size:105%;line-height:130%;background-color:#FFFFFF;color:#333333;}</style></head><body>" +
                                    data.content + "</body></html>",
                                    "text/html; charset=UTF-8", null, "about:blank"
                                )
                            }
                        }
                    }

                    // An empty first page clears the list as well.
                    adapter.replaceEntities(data.data)
                    // A first page shorter than pageSize means there is no second page. With
                    // 20 per page, 12 items stop paging at once.
                    if (data.data.size < pageSize) {
                        hasMore = false
                    }
                } else {
                    // Later pages stop paging only on an empty result, so a short last page still
                    // triggers one more request that comes back empty.
                    if (data.data.isNotEmpty()) {
                        adapter.appendEntities(data.data)
                    } else {
                        hasMore = false
                    }
                }

            }

            // On failure the flags are reset and page goes back to the failed page, so the next
            // scroll to the bottom asks for it again.
            override fun onError(e: Throwable?) {
                if (page > 1) page--
                loading = false
                refreshLayout.isRefreshing = false
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imageView = view.findViewById(R.id.imageView)
        recyclerView = view.findViewById(R.id.recyclerView)
        refreshLayout=view.findViewById(R.id.refreshLayout)
        scrollView=view.findViewById(R.id.whole_view)

        val userSettings = getKoin().get<UserSettings>()
        val mediaManager = getKoin().get<MediaManager>()
        adapter = NewsAdapter(getMainActivity(), userSettings, mediaManager)
        linearLayoutManager = LinearLayoutManager(getMainActivity())
        recyclerView.layoutManager = linearLayoutManager
        // The list sits inside the NestedScrollView, so the outer view does the scrolling and
        // paging is driven from handleScrollChange.
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.adapter = adapter

        webContainer=view.findViewById(R.id.webViewContainer)

        refreshLayout.setOnRefreshListener {
            resetAndLoad()
        }
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            handleScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY)
        })

        // The first load starts only after every lateinit view is bound, because the callback
        // touches refreshLayout, imageView and adapter. A view made again (back from the back
        // stack) has an empty adapter, so it starts at page one.
        resetAndLoad()
    }

    private fun handleScrollChange(
        v: NestedScrollView,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        if (hasMore) {
            // The last child of the scroll view is measured against the viewport. Scrolling counts
            // as reaching the bottom when scrollY is at least childHeight minus viewportHeight,
            // for example 1800 - 1200 = 600.
            val view = v.getChildAt(v.childCount - 1)
            if (view != null) {
                // scrolled down to the bottom: load the next page once the list's last item is shown
                if (scrollY >= view.measuredHeight - v.measuredHeight && scrollY > oldScrollY) {
                    val visibleItemCount = linearLayoutManager.childCount
                    val totalItemCount = linearLayoutManager.itemCount
                    // The loading check keeps repeated scroll events from starting a second
                    // request for the same page while one is in flight.
                    if (visibleItemCount + linearLayoutManager.findFirstVisibleItemPosition() >= totalItemCount && !loading && hasMore) {
                        page++
                        loadDetail()
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param id    the lane id.
         * @param title the lane title.
         * @return A new instance of fragment LaneDetailFragment.
         */
        @JvmStatic
        fun newInstance(id: Int, title: String): LaneDetailFragment {
            val fragment = LaneDetailFragment()
            val args = Bundle()
            args.putInt("id", id)
            args.putString("title", title)
            fragment.arguments = args
            return fragment
        }
    }
}
