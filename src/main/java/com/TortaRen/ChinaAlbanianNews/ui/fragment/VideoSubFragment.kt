/*
 * Shows a paged, pull-to-refresh list of video items for one category taken from the fragment
 * arguments. onViewCreated builds the list, the auto-play helper and the listeners, then posts a
 * first load of page one. loadPage sends a network request for the current page; for page one it
 * also shows a disk-cached copy until the reply arrives. The scroll listener raises page and loads
 * more as the end nears. showNews replaces the list on page one and appends otherwise. The fields
 * loading, page and hasMore are shared by the scroll listener, the refresh listener and the
 * request callbacks.
 */
package com.TortaRen.ChinaAlbanianNews.ui.fragment

import app.adapter.VideoLaneAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.ApiClient
import app.api.ResponseCallback
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.model.CategoryItem
import com.TortaRen.ChinaAlbanianNews.network.response.GetNewsResponse
import com.TortaRen.ChinaAlbanianNews.ui.MainActivityFragment
import com.TortaRen.ChinaAlbanianNews.util.VideoAutoPlayHelper
import com.shuyu.gsyvideoplayer.GSYVideoManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import app.news.UserSettings
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

class VideoSubFragment : MainActivityFragment() {
    companion object {
        @JvmStatic
        fun create(categoryItem: CategoryItem): VideoSubFragment {
            val fragment = VideoSubFragment()
            val arguments = Bundle()
            arguments.putSerializable("category", categoryItem)
            fragment.arguments = arguments
            return fragment
        }
    }

    //分类信息
    private var category: CategoryItem? = null

    //列表
    private lateinit var recyclerView: RecyclerView

    //布局管理器
    private lateinit var layoutManager: LinearLayoutManager

    //下拉刷新
    private var refreshLayout: SwipeRefreshLayout? = null

    //适配器
    private var adapter: VideoLaneAdapter? = null

    //是否正在加载
    private var loading = false

    //总共多少条数据
    private var itemCount = 0

    //最后一个显示项
    private var lastVisible = 0

    //第几页
    private var page = 1

    //是否还有数据
    private var hasMore = true

    //离底部5条,提前加载
    private var preloadCount = 5

    /**
     * The ApiClient is resolved lazily, on the first read of service inside loadPage.
     */
    private val serviceLazy: Lazy<ApiClient> = inject()

    //本地缓存和屏幕信息
    private val newsCache: UserSettings = get()

    //视频自动播放
    private lateinit var helper: VideoAutoPlayHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The non-null cast throws if the bundle holds no CategoryItem under "category". With
            // no arguments at all, category stays null and loadPage requests nothing.
            category = it.getSerializable("category") as CategoryItem
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_news_sub, container, false)
    }

    /**
     * 释放资源
     */
    override fun onDestroyView() {
        // The fragment can outlive its view on the back stack, so the reference is dropped here
        // and the field does not keep the destroyed hierarchy.
        refreshLayout?.removeAllViews()
        refreshLayout = null
        super.onDestroyView()
    }

    /**
     * loading is set first so the scroll listener starts no second request. It is cleared only by
     * the callbacks below. requestPage keeps the page this request was made for.
     */
    private fun loadPage() {
        loading = true
        val requestPage = page
        // Set when a network reply is accepted; the cached emission checks it so old cached data
        // never overwrites a fresh reply.
        var answered = false
        category?.let { _category ->
            adapter?.laneType = _category.isShowCount
            service.getNews(_category.id, page, object : ResponseCallback<GetNewsResponse> {
                // Weak references let a late reply skip its UI updates, rather than keep the old
                // layout and adapter alive after the view is gone.
                val layoutRef = WeakReference(refreshLayout)
                val adapterRef = WeakReference(adapter)
                override fun onError(e: Throwable?) {
                    layoutRef.get()?.isRefreshing = false
                    loading = false
                    // This undoes the scroll listener's increment, for example a failed page 3
                    // leaves page at 2. Page 1 is left as it is.
                    if (page > 1) page--
                    val activity = activity ?: return
                    Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show()
                }

                override fun onSuccess(response: GetNewsResponse?) {
                    // A later page's reply that a refresh overtook no longer matches the page.
                    if (requestPage != page) return
                    answered = true
                    layoutRef.get()?.isRefreshing = false
                    loading = false
                    response?.let {
                        showNews(adapterRef.get(), it)
                        // Only a non-empty first page is cached, so an empty reply never replaces
                        // a good cached list. The key is "news" plus the category id, the same key
                        // read back below.
                        if (page == 1) {
                            if (it.data.data.isNotEmpty()) {
                                newsCache.storage.saveObject("news" + _category.id, it)
                            }
                        }
                    }
                }
            })
            //第一页先显示缓存
            if (page == 1) {
                // The cached first page is read off the main thread and shown at once, unless the
                // network reply has already filled the list; a later reply replaces it.
                Observable.create<GetNewsResponse> { emitter ->
                    (newsCache.storage.loadObject("news" + _category.id) as? GetNewsResponse)?.let {
                        emitter.onNext(it)
                    }
                    // With no cached entry, or one of another type, the stream completes without
                    // emitting and the subscriber is never called.
                    emitter.onComplete()
                }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe {
                        if (!answered) showNews(adapter, it)
                    }
            }
        }
    }

    /**
     * The branch is chosen by the current page field. An empty later page sets hasMore to false,
     * which stops scroll loading until a refresh sets it back to true.
     */
    private fun showNews(laneAdapter: VideoLaneAdapter?, response: GetNewsResponse) {
        val data = response.data
        if (page == 1) {
            laneAdapter?.setItems(data.data)
        } else {
            if (data.data.isEmpty()) {
                hasMore = false
                val activity = activity ?: return
                Toast.makeText(activity, R.string.no_more_data, Toast.LENGTH_SHORT).show()
            } else {
                laneAdapter?.addItems(data.data)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The helper gets a band centred on half the screen height; for example, a screen 2000 px
        // high with 100 px padding gives 900 to 1100.
        val padding = resources.getDimension(R.dimen.autoPlayVideoPadding)
        helper = VideoAutoPlayHelper(
            R.id.videoView,
            (newsCache.screenHeight / 2 - padding).toInt(),
            (newsCache.screenHeight / 2 + padding).toInt()
        )
        //初始化列表
        recyclerView = view.findViewById(R.id.recyclerView)
        layoutManager = LinearLayoutManager(mainActivity)
        recyclerView.layoutManager = layoutManager
        adapter = VideoLaneAdapter(mainActivity)
        recyclerView.adapter = adapter
        //下拉刷新
        refreshLayout = view.findViewById(R.id.refreshLayout)
        // A pull resets the list to page one; hasMore is reset after the call, which is before any
        // reply can be handled.
        refreshLayout?.setOnRefreshListener {
            page = 1
            loadPage()
            hasMore = true
        }
        //滑动监听
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            var firstVisible = 0

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                firstVisible = layoutManager.findFirstVisibleItemPosition()
                lastVisible = layoutManager.findLastVisibleItemPosition()
                // Playback is released only when the manager reports a non-negative play position
                // tagged "VideoViewHolder".
                if (GSYVideoManager.instance().playPosition >= 0) {
                    val position = GSYVideoManager.instance().playPosition
                    if (GSYVideoManager.instance().playTag == "VideoViewHolder") {
                        // The playing item has scrolled outside the visible range [firstVisible,
                        // lastVisible], so its playback is released unless it shows full screen.
                        if (position < firstVisible || position > lastVisible) {
                            if (!GSYVideoManager.isFullState(mainActivity)) {
                                GSYVideoManager.releaseAllVideos()
                                // The row at the released position is bound again so its view is
                                // refreshed after the release.
                                adapter?.notifyItemChanged(position)
                            }
                        }
                    }
                }
                // The last argument is the count between the edges; first 3 and last 7 give 4.
                helper.onScrolled(
                    recyclerView,
                    firstVisible,
                    lastVisible,
                    lastVisible - firstVisible
                )

                //判断在不在加载中,并且是否滑动到了最后一个item
                itemCount = layoutManager.itemCount
                if (!loading) {
                    // Loading starts five items before the end; with 20 items and lastVisible 15,
                    // 20 <= 20 triggers the next page.
                    if (itemCount <= lastVisible + preloadCount) {
                        if (hasMore) {
                            // page is advanced before the request and rolled back on error, so a
                            // failed page is asked for again on the next scroll.
                            page++
                            loadPage()
                        }
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Scroll-state changes go to the helper as well as scroll offsets.
                helper.onScrollStateChanged(recyclerView, newState)
            }
        })
        //首次获取数据
        refreshLayout?.post {
            refreshLayout?.isRefreshing = true
            // A view made again (back from the back stack) has an empty adapter, so it starts at
            // page one.
            page = 1
            hasMore = true
            loadPage()
        }
    }

    /**
     * 获取网络请求类
     */
    val service get() = serviceLazy.value
}
