/*
 * Shows one column of content: a header image, an HTML description rendered in a WebView, and a
 * paged list of programs with pull-to-refresh, paging on scroll and a play-all button. onCreate
 * reads the column id and title from the arguments. onViewCreated binds the views, builds the
 * adapter and calls resetAndLoad, which hands off to loadData. loadData asks the ApiClient for one
 * page, and its callback fills the header, the web view and the adapter. The page, loading and
 * hasMore fields are shared by the scroll listener, the refresh listener and the request
 * callbacks. The media callback is registered once the adapter exists and is removed in
 * onDestroyView.
 */
package com.TortaRen.ChinaAlbanianNews.ui.fragment

import app.adapter.HistoryProgramAdapter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.ApiClient
import app.api.ResponseCallback
import com.TortaRen.ChinaAlbanianNews.AppController
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.media.MediaIncident
import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import com.TortaRen.ChinaAlbanianNews.ui.MainActivityFragment
import com.TortaRen.ChinaAlbanianNews.util.ModelConverter
import com.bumptech.glide.Glide
import kotlin.jvm.JvmStatic
import response.GetColumnProgramResponse
import app.news.PlayModel
import app.news.UserSettings
import org.koin.android.ext.android.get
import org.koin.android.ext.android.getKoin
import app.player.MediaCallback

/**
 * A simple [Fragment] subclass.
 * Use the [ColumnFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ColumnFragment : MainActivityFragment() {

    /**
     * newInstance stores the arguments under the keys "id" and "title", and onCreate reads them
     * back under the same keys.
     */
    companion object ColumnCompanion {
        @JvmStatic
        fun newInstance(id: Int, title: String): ColumnFragment {
            val fragment = ColumnFragment()
            val args = Bundle()
            args.putInt("id", id)
            args.putString("title", title)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * This stays 0 when the fragment is created without an arguments bundle.
     */
    private var columnId: Int = 0

    private lateinit var imageView: AppCompatImageView
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var scrollView: NestedScrollView
    private lateinit var buttonPlayAll: LinearLayout

    private lateinit var adapter: HistoryProgramAdapter
    /**
     * This is replaced by a new WebView each time a first page arrives with non-empty content.
     */
    private var webView: WebView? = null
    private lateinit var webContainer: FrameLayout

    /**
     * This is set when a request is issued and cleared on error or on a reply for the current
     * page. While it is true, the scroll listener starts no further request.
     */
    private var loading: Boolean = false
    private var title: String = ""
    private val repository: ApiClient = get()
    /**
     * The page number is 1-based and is sent with each request. The scroll listener raises it
     * before loading, resetAndLoad sets it back to 1, and onError lowers it again.
     */
    private var page: Int = 1
    private var hasMore: Boolean = true
    /**
     * Only the first page is checked against this size. For example, a first page of 15 items sets
     * hasMore to false, while 20 items keep it true. Later pages stop paging only when they come
     * back empty.
     */
    private var pageSize: Int = 20

    private val mediaManager: MediaManager = get()
    /**
     * On any change of the playing model, every row is redrawn so the list reflects what is
     * playing. Other media events are ignored.
     */
    private val mediaListener = object : MediaCallback {
        override fun onModelChanged(playModel: PlayModel) {
            adapter.notifyDataSetChanged()
        }

        override fun onIncident(type: MediaIncident) {
        }

        override fun onProgress(pos: Int, duration: Int) {

        }
    }

    /**
     * A refresh restarts at page one; hasMore is reset only after the request is issued, and since
     * the callback runs later, a short first page can still set it back to false. A later page's
     * reply still on its way is dropped, since it no longer matches the page.
     */
    private fun resetAndLoad() {
        page = 1
        loadData()
        hasMore = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            columnId = bundle.getInt("id")
            // The title is overwritten only when the bundle holds a non-null string.
            bundle.getString("title")?.let { str -> title = str }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_column, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with addCallback in onViewCreated, so onModelChanged no longer reaches the
        // adapter of a view that is gone.
        mediaManager.removeCallback(mediaListener)
    }

    private fun loadData() {
        loading = true
        // The page number is captured when the request is issued, so the reply can be matched to
        // the page it was made for.
        val requestPage = page
        repository.getColumnProgram(columnId, page, object : ResponseCallback<GetColumnProgramResponse> {
            override fun onSuccess(response: GetColumnProgramResponse?) {
                // Example: a refresh sets page to 1 while page 3 is still in flight. When page 3's
                // reply arrives, requestPage is 3 and page is 1, so it returns here.
                if (requestPage != page) return
                loading = false
                refreshLayout.isRefreshing = false
                // If the response or its data is null, only the loading flag and the spinner are
                // reset.
                response?.data?.apply {
                    if (page == 1) {
                        // With no image the header is hidden; a later refresh that brings one
                        // shows it again.
                        if (TextUtils.isEmpty(image)) {
                            imageView.visibility = View.GONE
                        } else {
                            imageView.visibility = View.VISIBLE
                            Glide.with(AppController.instance).load(image)
                                .into(imageView)
                        }
                        if (!TextUtils.isEmpty(content)) {
                            // If no activity is attached, no web view is created and the old one
                            // stays in the container.
                            mainActivity?.apply {
                                webView = WebView(this)
                                webView?.apply {
                                    // A refresh reloads the first page, so drop the previous web view
                                    webContainer.removeAllViews()
                                    webContainer.addView(
                                        this,
                                        ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT
                                        )
                                    )
                                    // The content is wrapped in a page with a fixed device-width
                                    // viewport and zoom turned off. Images and videos are scaled
                                    // to the screen width.
                                    loadDataWithBaseURL(
                                        "about:blank",
                                        "<html><meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no'></meta>" +
                                                "<head><style type=\"text/css\">img{max-width: 100%; width:auto; height: auto;}" +
                                                "video{width:100%; height: auto;}" +
                                                "body{font-size:105%;line-height:130%;background-color:#FFFFFF;color:#333333;}" +
                                                "</style></head>" +
                                                "<body>${content}</body></html>",
                                        "text/html; charset=UTF-8",
                                        null,
                                        "about:blank"
                                    )
                                }
                            }
                        }
                        // An empty first page leaves the adapter's current items and the hasMore
                        // flag as they were.
                        if (programs.isNotEmpty()) {
                            adapter.replaceItems(programs)
                            if (programs.size < pageSize) {
                                hasMore = false
                            }
                        }
                    } else {
                        if (programs.isNotEmpty()) {
                            adapter.appendItems(programs)
                        } else {
                            // An empty later page ends paging until the next refresh.
                            hasMore = false
                        }
                    }
                }
            }

            // On error the page counter goes back to the failed page, so the next scroll asks for
            // it again.
            override fun onError(t: Throwable?) {
                if (page > 1) page--
                loading = false
                // The spinner is stopped in both paths, so a failed pull-to-refresh does not keep
                // spinning.
                refreshLayout.isRefreshing = false
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imageView = view.findViewById(R.id.imageView)
        recyclerView = view.findViewById(R.id.recyclerView)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        scrollView =  view.findViewById(R.id.whole_view)
        buttonPlayAll = view.findViewById(R.id.button_play_all)
        val userSettings = getKoin().get<UserSettings>()
        adapter = HistoryProgramAdapter(mainActivity, userSettings, mediaManager)
        linearLayoutManager = LinearLayoutManager(mainActivity)
        recyclerView.layoutManager = linearLayoutManager
        // The outer NestedScrollView does the scrolling, which is why paging watches its scroll
        // position rather than the list's.
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.adapter = adapter
        webContainer = view.findViewById(R.id.webViewContainer)

        refreshLayout.setOnRefreshListener {
            resetAndLoad()
        }

        buttonPlayAll.setOnClickListener {
            // The playlist is built from whatever the adapter currently holds, across all loaded
            // pages, and starts at index 0.
            mediaManager.playPlaylist(ModelConverter.fromProgramItems(adapter.items), 0)  // Play
            mediaManager.resumePlayback()   // Resume
        }

        // Loads the next page once the list is scrolled down to its end
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, oldScrollY ->
            if (hasMore) {
                // The last child of the scroll view is its content, and its height is compared
                // with the viewport height.
                val view = v.getChildAt(v.childCount - 1)
                view?.apply {
                    // The bottom has been reached when the scroll offset is at least the content
                    // height minus the viewport height and the scroll is moving down. Example:
                    // with content of 3000 and a viewport of 1000, this fires at scrollY 2000 or
                    // more.
                    if (scrollY >= view.measuredHeight - v.measuredHeight && scrollY > oldScrollY) {
                        val visibleItemCount = linearLayoutManager.childCount
                        val totalItemCount = linearLayoutManager.itemCount
                        val pastVisibleItem = linearLayoutManager.findFirstVisibleItemPosition()
                        // This also requires that the list's last item is reached and that no
                        // request is running. Example: with 20 items laid out and the first
                        // visible item at 0, 20 + 0 >= 20 passes.
                        if (visibleItemCount + pastVisibleItem >= totalItemCount && !loading && hasMore) {
                            // The page is raised before loadData, so the request asks for the new
                            // page.
                            page++
                            loadData()
                        }
                    }
                }
            }
        })

        // The listener is added after the adapter exists, because onModelChanged calls into it. A
        // view made again (back from the back stack) has an empty adapter, so it starts at page one.
        resetAndLoad()
        mediaManager.addCallback(mediaListener)
    }
}
