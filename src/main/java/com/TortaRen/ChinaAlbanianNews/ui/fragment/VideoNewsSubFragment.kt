/*
 * Shows the video lanes for one category in a swipe-to-refresh list. newInstance stores the
 * category in the arguments, and onCreate reads it back. onViewCreated wires the adapter, the
 * refresh listener, the auto-play helper and a scroll listener, then starts the first load.
 * loadContent requests fresh data and, at the same time, replays the list cached for that
 * category; both results go through fillContent before reaching the adapter. While the user
 * scrolls, a list video whose row leaves the visible range is released.
 */
package com.TortaRen.ChinaAlbanianNews.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import com.TortaRen.ChinaAlbanianNews.model.CategoryItem
import com.TortaRen.ChinaAlbanianNews.network.response.GetNavigateContentResponse
import com.TortaRen.ChinaAlbanianNews.ui.MainActivityFragment
import com.TortaRen.ChinaAlbanianNews.util.VideoAutoPlayHelper
import com.shuyu.gsyvideoplayer.GSYVideoManager
import app.adapter.VideoNewsLaneAdapter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import kotlin.jvm.JvmStatic
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import app.news.UserSettings
import app.api.ApiClient
import app.api.ResponseCallback

class VideoNewsSubFragment: MainActivityFragment() {

    companion object {
        @JvmStatic
        fun newInstance(categoryItem: CategoryItem) = VideoNewsSubFragment().apply {
            val bundle = Bundle()
            // onCreate reads the category back under this same key.
            bundle.putSerializable("category", categoryItem)
            arguments = bundle
        }
    }

    private val apiService : ApiClient by inject()

    private val mediaManager : MediaManager = get()
    private val storage : UserSettings = get()

    /**
     * This stays null when no arguments were set, and loadContent then does nothing.
     */
    private var category : CategoryItem? = null

    private lateinit var recyclerView : RecyclerView

    /**
     * It is nullable because onDestroyView clears it.
     */
    private var refreshLayout : SwipeRefreshLayout? = null

    private var adapter : VideoNewsLaneAdapter? = null

    private lateinit var helper : VideoAutoPlayHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // The arguments must hold a CategoryItem here, because a null value makes the non-null
            // cast throw.
            category = it.getSerializable("category") as CategoryItem
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_news_sub, container, false)
    }

    @SuppressLint("CheckResult")
    private fun loadContent() {
        category?.let { item ->
            apiService.getNavigateContent(item.id, object : ResponseCallback<GetNavigateContentResponse>{

                // The callback holds these only weakly, so a reply arriving after the view is gone
                // finds null and skips those updates.
                val adapterRef = WeakReference(adapter)
                val refreshLayoutRef = WeakReference(refreshLayout)

                override fun onSuccess(response: GetNavigateContentResponse?) {
                    response?.let {
                        // An empty reply neither replaces the shown list nor overwrites the cache,
                        // but the spinner still stops.
                        if (it.data.isNotEmpty()) {
                            fillContent(adapterRef.get(), it)
                            // This is the same key that the cache read below uses.
                            storage.storage.put("list" + item.id, it)
                        }
                    }
                    refreshLayoutRef.get()?.isRefreshing = false
                }

                override fun onError(e: Throwable?) {
                    refreshLayoutRef.get()?.isRefreshing = false
                }
            })

            // Show the cached list for this category while the request is running
            Observable.create<GetNavigateContentResponse> {

                // Anything other than a GetNavigateContentResponse is ignored, and the stream
                // completes without emitting.
                val response = storage.storage.getObject("list" + item.id)
                if (response is GetNavigateContentResponse)
                    it.onNext(response)

                it.onComplete()

            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { fillContent(adapter, it) }

        }
    }

    override fun onDestroyView() {
        // The field is cleared so the fragment stops holding the destroyed view.
        refreshLayout?.removeAllViews()
        refreshLayout = null
        super.onDestroyView()
    }

    // Items of the following lanes without a picture take the picture of the matching item in the first lane
    private fun fillContent(adapter: VideoNewsLaneAdapter?, data: GetNavigateContentResponse) {

        // An empty outer list leaves the adapter untouched.
        if (data.data.size > 0) {
            val list = data.data
            val firstLaneSize = list[0].data.size
            var i = 0
            // For example, with three lanes and three items in lane 0, blanks in lane 1 take item
            // 0's pic and blanks in lane 2 take item 1's pic. At i = 2 there is no lane 3, so
            // nothing more happens. The response objects themselves are changed, and onSuccess
            // calls this before caching.
            while (i < firstLaneSize) {
                if (i + 1 < list.size) {
                    for (j in 0 until list[i + 1].data.size) {
                        if (TextUtils.isEmpty(list[i + 1].data.get(j).pic)) {
                            list[i + 1].data.get(j).pic =
                                list[0].data.get(i).pic
                        }
                    }
                }
                i++
            }
            adapter?.updateEntities(list)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.recyclerView)

        val layoutManager = LinearLayoutManager(mainActivity)
        recyclerView.layoutManager = layoutManager

        adapter = VideoNewsLaneAdapter(mainActivity, this, storage, mediaManager)
        recyclerView.adapter = adapter

        refreshLayout = view.findViewById(R.id.refreshLayout)
        refreshLayout?.setOnRefreshListener {
            loadContent()
        }

        val height = resources.getDimension(R.dimen.autoScrollPlayVideoPadding)
        // The helper gets a band reaching height on each side of the screen's vertical middle. For
        // example, a screenHeight of 1920 with a height of 100 gives 860 to 1060.
        helper = VideoAutoPlayHelper(R.id.videoView, (storage.screenHeight / 2 - height).toInt(),
            (storage.screenHeight / 2 + height).toInt())

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // These are recomputed on every onScrolled call.
            var firstVisibleItem = 0
            var lastVisibleItem = 0

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                helper.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                lastVisibleItem = layoutManager.findLastVisibleItemPosition()

                // Stop a list video once its row has scrolled out of view
                if (GSYVideoManager.instance().playPosition >=0){
                    val position = GSYVideoManager.instance().playPosition
                    // Only videos tagged by list rows are handled, and a full-screen video is left
                    // playing.
                    if (GSYVideoManager.instance().playTag == "VideoViewHolder"){
                        if ((position <firstVisibleItem|| position >lastVisibleItem) && !GSYVideoManager.isFullState(mainActivity)){
                            GSYVideoManager.releaseAllVideos()
                            // The row is rebound after the release.
                            adapter?.notifyItemChanged(position)
                        }
                    }
                }

                // The visible count is taken as last minus first.
                helper.onScrolled(recyclerView, firstVisibleItem, lastVisibleItem, lastVisibleItem - firstVisibleItem)
            }
        })

        // Posting defers the spinner and the first load until the refresh layout has been laid
        // out.
        refreshLayout?.post{
            refreshLayout?.isRefreshing = true
            loadContent()
        }
    }

    /**
     * recyclerView is lateinit, so this works only after onViewCreated has run.
     */
    fun scrollToPosition(position: Int) {
        recyclerView.scrollToPosition(position)
    }
}
