/*
 * Shows one news category as a scrolling list of lanes, with pull-to-refresh and inline video.
 * newInstance puts the category into the arguments bundle, onCreate reads it back, and
 * onViewCreated wires up the list, adapter and refresh layout, then starts the first load. Each
 * load asks the API for the category's content. At the same time it reads the last saved response
 * from UserSettings storage on an IO thread, so cached rows can appear before the network reply. A
 * non-empty reply replaces the rows and is saved under the same key, and a scroll listener stops a
 * playing list video once its row leaves the screen.
 */
package com.TortaRen.ChinaAlbanianNews.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.LaneAdapter
import app.api.ApiClient
import app.api.ResponseCallback
import app.news.UserSettings
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import com.TortaRen.ChinaAlbanianNews.model.CategoryItem
import com.TortaRen.ChinaAlbanianNews.network.response.GetNavigateContentResponse
import com.TortaRen.ChinaAlbanianNews.ui.MainActivityFragment
import com.shuyu.gsyvideoplayer.GSYVideoManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

class NewsSubFragment : MainActivityFragment() {

    companion object {

        @JvmStatic
        fun newInstance(item: CategoryItem): NewsSubFragment {
            return NewsSubFragment().apply {
                setArguments(Bundle().apply {
                    // The key must match the one read in onCreate, and CategoryItem has to be
                    // Serializable to go through putSerializable.
                    putSerializable("category", item)
                })
            }
        }
    }

    private var category: CategoryItem? = null
    private lateinit var recyclerView: RecyclerView
    private var refreshLayout: SwipeRefreshLayout? = null
    private var adapter: LaneAdapter? = null
    private val serviceLazy = inject<ApiClient>()
    private val mediaManager: MediaManager = get()
    private val cache: UserSettings = get()

    private val service: ApiClient get() = serviceLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // The cast throws if the bundle holds no CategoryItem under this key. With no
            // arguments at all, category stays null and loadData returns at once.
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

    override fun onDestroyView() {
        // Clearing the field makes later posts and refresh calls that go through refreshLayout?.
        // do nothing once the view is gone.
        refreshLayout?.removeAllViews()
        refreshLayout = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.recyclerView)
        val layoutManager = LinearLayoutManager(getMainActivity())
        recyclerView.layoutManager = layoutManager
        adapter = LaneAdapter(getMainActivity(), cache, mediaManager)
        recyclerView.adapter = adapter

        refreshLayout = view.findViewById(R.id.refreshLayout)
        refreshLayout?.setOnRefreshListener { loadData() }

        recyclerView.addOnScrollListener(VideoScrollListener(layoutManager, this))

        // Deferred with post, so the spinner turns on and the first load starts from the view's
        // message queue, along the same path a pull-to-refresh takes.
        refreshLayout?.post {
            refreshLayout?.isRefreshing = true
            loadData()
        }
    }

    private fun loadData() {
        val category = category ?: return
        service.getNavigateContent(category.id, object : ResponseCallback<GetNavigateContentResponse> {
            // The layout and adapter are captured when the request starts and held weakly, so the
            // reply touches these instances only while they are still reachable.
            private val refreshLayoutRef = WeakReference(refreshLayout)
            private val adapterRef = WeakReference(adapter)
            override fun onSuccess(response: GetNavigateContentResponse?) {
                if (response != null) {
                    // An empty reply leaves both the shown rows and the saved copy unchanged, but
                    // the spinner is still stopped below.
                    if (response.data.isNotEmpty()) {
                        updateAdapter(adapterRef.get(), response)
                        // The key is "list" plus the category id, so id 12 gives "list12". The
                        // cache read below uses the same key.
                        cache.storage.putObject("list" + category.id, response)
                    }
                }

                refreshLayoutRef.get()?.isRefreshing = false
            }

            override fun onError(e: Throwable?) {
                refreshLayoutRef.get()?.isRefreshing = false
            }

        })
        // Show the cached list for this category while the request runs
        Observable.create<GetNavigateContentResponse> { emitter ->
            val result = cache.storage.getObject("list" + category.id)
            // If nothing is stored, or the stored object is of another type, the observable
            // completes without emitting and the list is left alone.
            if (result is GetNavigateContentResponse) {
                emitter.onNext(result)
            }
            emitter.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { cached ->
                val adapter = adapter
                if (adapter != null) {
                    updateAdapter(adapter, cached)
                }
            }
    }

    private fun updateAdapter(adapter: LaneAdapter?, data: GetNavigateContentResponse) {
        // This guards both callers: empty data never clears the list, and a null adapter makes the
        // call a no-op.
        if (data.data.size > 0 ) {
            adapter?.setEntities(data.data)
        }
    }

    class VideoScrollListener(private val manager: LinearLayoutManager, private val fragment: NewsSubFragment) : RecyclerView.OnScrollListener() {

        var firstVisible = 0
        var lastVisible = 0

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            firstVisible = manager.findFirstVisibleItemPosition()
            lastVisible = manager.findLastVisibleItemPosition()

            // A negative play position means no video is currently playing.
            if (GSYVideoManager.instance().playPosition >= 0) {
                val playPosition = GSYVideoManager.instance().playPosition

                val playTag = GSYVideoManager.instance().playTag

                // Only players tagged by the video view holder are handled here.
                if (playTag == "VideoViewHolder") {
                    //当前正在播放的位置
                    if (playPosition < firstVisible || playPosition > lastVisible) {
                        // Example: rows 3 to 8 are visible and the video is at position 10. The
                        // video is released and row 10 is bound again, unless playback is full
                        // screen.
                        if (!GSYVideoManager.isFullState(fragment.getMainActivity())) {
                            GSYVideoManager.releaseAllVideos()
                            fragment.adapter?.notifyItemChanged(playPosition)
                        }
                    }
                }
            }
        }
    }
}
