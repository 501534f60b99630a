/*
 * Shows a paged news list for the category passed in the fragment arguments, in a RecyclerView
 * with pull-to-refresh. A refresh, started once after the view is created and again on each swipe,
 * resets page to 1 and requests that page; for page one it also reads the cached reply on an io
 * thread and binds it on the main thread. A successful, non-empty first page overwrites that
 * cache. Scrolling near the end raises page and requests the next one, gated by the shared loading
 * and hasMore flags. Cached and network replies both go through bindNews, which replaces the list
 * on page one and appends on later pages.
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
import io.reactivex.schedulers.Schedulers
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import com.TortaRen.ChinaAlbanianNews.model.CategoryItem
import com.TortaRen.ChinaAlbanianNews.network.response.GetNewsResponse
import com.TortaRen.ChinaAlbanianNews.ui.MainActivityFragment
import app.adapter.MixedFeedAdapter
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.lang.ref.WeakReference
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import app.news.UserSettings
import app.api.ApiClient
import app.api.ResponseCallback

class NewsOnlyFragment() : MainActivityFragment() {

    companion object NewsOnlyFragmentFactory {
        /**
         * Stores the category under the "category" key, which onCreate reads back.
         */
        fun newInstance(item: CategoryItem): NewsOnlyFragment {
            val fragment = NewsOnlyFragment()
            val bundle = Bundle()
            bundle.putSerializable("category", item)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Resolved by Koin on first access, which happens in loadNews.
     */
    private val serviceLazy = inject<ApiClient>()
    private val service: ApiClient
        get() = serviceLazy.value

    private var category: CategoryItem? = null

    private var lastVisiblePosition = 0
    private var totalItemCount = 0
    private lateinit var recyclerView: RecyclerView

    private lateinit var layoutManager: LinearLayoutManager

    private val mediaManager: MediaManager = get()
    private val cacheProvider: UserSettings = get()


    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var adapter: MixedFeedAdapter? = null
    /**
     * Page number of the latest request, starting at 1; onSuccess and bindNews both read it when a
     * reply arrives.
     */
    private var page = 1
    private var hasMore = true
    /**
     * Items left below the last visible one that trigger the next page load.
     */
    private var visibleThreshold = 5
    private var loading = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            category = it.getSerializable("category") as CategoryItem
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_news_only, container, false)
    }

    override fun onDestroyView() {
        swipeRefreshLayout?.removeAllViews()
        swipeRefreshLayout = null
        super.onDestroyView()

    }

    private fun loadNews() {
        loading = true
        // Snapshot of the page this request asks for, compared with page when the reply arrives.
        val requestPage = page

        category?.let { category ->
            adapter?.style = category.isShowCount

            service.getNews(category.id, page, object : ResponseCallback<GetNewsResponse> {

                // Holds the layout and adapter that were current when the request was made,
                // without keeping them alive.
                val swipeRefreshRef = WeakReference(swipeRefreshLayout)
                val adapterRef = WeakReference(adapter)


                override fun onSuccess(response: GetNewsResponse?) {
                    // A later page's reply that a refresh overtook no longer matches the page.
                    if (requestPage != page) return
                    swipeRefreshRef.get()?.isRefreshing = false
                    loading = false
                    response?.let {
                        // Only a non-empty first page is cached, under "news" plus the category
                        // id, so an empty reply never overwrites an earlier list.
                        if (page == 1 && it.data.data.isNotEmpty()) {
                            cacheProvider.storage.putObject(
                                "news" + category.id,
                                it
                            )
                        }
                        bindNews(adapterRef.get(), it)
                    }
                }

                override fun onError(error: Throwable?) {
                    swipeRefreshRef.get()?.isRefreshing = false
                    loading = false
                    // Undoes the increment made in the scroll listener, but never drops below 1;
                    // for example, a failed page 3 leaves page at 2, so the next scroll asks for
                    // page 3 again.
                    if (page > 1) page--
                    val context = context ?: return
                    Toast.makeText(
                        context,
                        R.string.net_error,
                        Toast.LENGTH_SHORT
                    ).show()
                }

            })

            if (page == 1) {
                // Show the cached first page while the network request is running
                Observable.create<GetNewsResponse> { emitter -> loadCachedResponse(category, emitter) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { response ->
                        bindNews(adapter, response)
                    }
            }
        }

    }

    private fun loadCachedResponse(category: CategoryItem, emitter: ObservableEmitter<GetNewsResponse>) {
        val cacheObj = cacheProvider.storage.getObject("news" + category.id)
        // Emits nothing when there is no stored reply of the right type, but completes in either
        // case, so nothing is bound until the network replies.
        if (cacheObj is GetNewsResponse) {
            emitter.onNext(cacheObj)
        }
        emitter.onComplete()
    }

    private fun bindNews(
        adapter: MixedFeedAdapter?,
        response: GetNewsResponse,
    ) {
        val data = response.data
        // Uses the fragment's current page rather than the reply's page. An empty first page
        // leaves whatever is already shown, such as the cached list.
        if (page == 1) {
            if (data.data.isNotEmpty()) {
                adapter?.replaceData(data.top, data.data)
            }
        } else if (data.data.isEmpty()) {
            hasMore = false
            val context = context ?: return
            Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show()
        } else {
            adapter?.appendData(data.data)
        }
    }

    private fun refreshPage() {
        // Page is reset before the request so that loadNews treats it as a first page and also
        // shows the cache.
        page = 1
        loadNews()
        hasMore = true
    }

    private fun startRefresh() {
        swipeRefreshLayout?.let { it.isRefreshing = true }
        // A view made again (back from the back stack) has an empty adapter, so it starts at page
        // one.
        refreshPage()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout)

        swipeRefreshLayout?.setOnRefreshListener {
            refreshPage()
        }

        adapter = MixedFeedAdapter(activity, mediaManager, cacheProvider)

        layoutManager = LinearLayoutManager(context)

        recyclerView.layoutManager = layoutManager

        recyclerView.adapter = adapter

        this.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                totalItemCount = layoutManager.itemCount
                lastVisiblePosition =
                    layoutManager.findLastVisibleItemPosition()
                // Loads once the end is within the threshold; for example, with 20 items and item
                // 15 the last visible one, 20 <= 15 + 5 triggers. The loading flag stops repeated
                // scroll events from sending a second request.
                if (!loading && totalItemCount <= lastVisiblePosition + visibleThreshold) {
                    if (hasMore) {
                        // The page is raised before the request; a failed request rolls it back.
                        page = page + 1
                        //加载更多
                        loadNews()
                    }
                }
            }
        })
        // Posted so that the spinner and the first load start after onViewCreated has returned.
        swipeRefreshLayout?.let { it.post { startRefresh() } }
    }
}
