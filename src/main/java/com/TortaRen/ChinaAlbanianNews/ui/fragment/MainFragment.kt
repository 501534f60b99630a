/*
 * Shows news categories as ViewPager tabs built from a two-level navigation. onViewCreated wires
 * the pager, adapter and tabs, then calls loadLevel1. loadLevel1 asks the network for level 1 and
 * also reads a cached copy on an IO thread. Whichever first brings a non-empty list marks level 1
 * loaded and loads level 2 for the first entry's id. loadLevel2 runs the same race, and its first
 * non-empty list sets UserSettings.sortedCategories and fills the adapter through updateTabMode.
 * The flags level1Loaded and level2Loaded, shared by both paths, keep each level from being acted
 * on twice.
 */
package com.TortaRen.ChinaAlbanianNews.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import app.adapter.CategoryPagerAdapter
import app.api.ApiClient
import app.api.ResponseCallback
import app.news.UserSettings
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.network.response.GetNavigateResponse
import com.TortaRen.ChinaAlbanianNews.ui.MainActivityFragment
import com.TortaRen.ChinaAlbanianNews.util.StatisticsUtil
import com.google.android.material.tabs.TabLayout
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

class MainFragment : MainActivityFragment() {

    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout
    private lateinit var adapter: CategoryPagerAdapter
    /**
     * ApiClient is resolved lazily on first use, while UserSettings is fetched when the fragment
     * is constructed.
     */
    private val service by inject<ApiClient>()
    private val dataStore: UserSettings = get()
    /**
     * Set by the first level-1 result, from network or cache, that has entries. It is reset on
     * each onViewCreated.
     */
    private var level1Loaded = false
    private var level2Loaded = false

    companion object {
        @JvmStatic
        fun newInstance(): MainFragment {
            return MainFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    /**
     * Same as applyPrimaryTabStyle except for the grey background. Text is divideLight when
     * unselected and white when selected.
     */
    fun applyGreyTabStyle() {
        tabLayout.setBackgroundColor(
            ContextCompat.getColor(
                tabLayout.context,
                R.color.colorPrimaryGrey
            )
        )
        tabLayout.setSelectedTabIndicatorColor(
            ContextCompat.getColor(
                tabLayout.context,
                R.color.white
            )
        )
        tabLayout.setTabTextColors(
            ContextCompat.getColor(
                tabLayout.context,
                R.color.divideLight
            ),
            ContextCompat.getColor(
                tabLayout.context,
                R.color.white
            )
        )
    }

    fun applyPrimaryTabStyle() {
        tabLayout.setBackgroundColor(
            ContextCompat.getColor(
                tabLayout.context,
                R.color.colorPrimary
            )
        )
        tabLayout.setSelectedTabIndicatorColor(
            ContextCompat.getColor(
                tabLayout.context,
                R.color.white
            )
        )
        tabLayout.setTabTextColors(
            ContextCompat.getColor(
                tabLayout.context,
                R.color.divideLight
            ),
            ContextCompat.getColor(
                tabLayout.context,
                R.color.white
            )
        )
    }

    /**
     * Call only after onViewCreated has assigned tabLayout and adapter, because both result paths
     * may style the tabs and load level 2.
     */
    fun loadLevel1() {
        service.getNavigate(
            1, 0,
            object : ResponseCallback<GetNavigateResponse> {
                override fun onSuccess(response: GetNavigateResponse?) {
                    response?.let { res ->
                        val data = res.data
                        // The response is cached even when its list is empty. The cache path then
                        // ignores it (see the isNotEmpty check).
                        dataStore.storage.putObject("navigationLevel1", res)
                        if (!level1Loaded && data.size > 0) {
                            level1Loaded = true
                            loadLevel2(data[0].id)
                            // A red first entry switches to the primary style unless the grey
                            // theme is on, so grey always wins.
                            if (data[0].isRed == 1 && !dataStore.isGreyTheme) {
                                applyPrimaryTabStyle()
                            }
                        }
                    }
                }

                override fun onError(e: Throwable?) {
                    // After the fragment is detached there is no activity, so no toast is shown.
                    val activity = activity ?: return
                    Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show()
                }
            })

        // Show the cached navigation first, if there is one
        Observable.create { emitter: ObservableEmitter<Any> ->
            val res = dataStore.storage.getObject("navigationLevel1")
            // Anything other than a GetNavigateResponse, including nothing stored, emits no item.
            // The subscriber does not run, and the stream just completes.
            if (res is GetNavigateResponse) {
                emitter.onNext(res)
            }
            emitter.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { cached: Any ->
                cached as GetNavigateResponse
                if (cached.data.isNotEmpty()) {
                    val data = cached.data
                    if (!level1Loaded && data.size > 0) {
                        level1Loaded = true
                        loadLevel2(data[0].id)
                        if (data[0].isRed == 1 && !dataStore.isGreyTheme) {
                            applyPrimaryTabStyle()
                        }
                    }
                }
            }
    }

    /**
     * Fetches the subcategories of categoryId from the network and the cache, racing the same way
     * as loadLevel1.
     */
    private fun loadLevel2(categoryId: Int) {
        service.getNavigate(
            2,
            categoryId,
            object : ResponseCallback<GetNavigateResponse?> {
                override fun onSuccess(response: GetNavigateResponse?) {
                    response?.let { res ->
                        val data = res.data
                        if (data.size > 0) {
                            // Only non-empty lists are cached here, unlike level 1.
                            dataStore.storage.putObject("navigationLevel2", res)
                            // Each non-empty network result overwrites sortedCategories. Only the
                            // first one rebuilds the tabs, so a later list changes the store but
                            // not the adapter.
                            dataStore.sortedCategories = data
                            if (!level2Loaded) {
                                level2Loaded = true
                                updateTabMode()
                            }
                        }
                    }
                }

                // Network errors are ignored. The cached list, if present, can still fill the
                // tabs.
                override fun onError(e: Throwable?) {}
            })

        // Show the cached navigation first, if there is one
        Observable.create { emitter: ObservableEmitter<Any> ->
            val res = dataStore.storage.getObject("navigationLevel2")
            if (res is GetNavigateResponse) {
                emitter.onNext(res)
            }
            emitter.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { cached: Any ->
                cached as GetNavigateResponse
                if (cached.data.isNotEmpty()) {
                    val data = cached.data
                    if (!level2Loaded) {
                        level2Loaded = true
                        dataStore.sortedCategories = data
                        updateTabMode()
                    }
                }
            }
    }

    /**
     * Example: 5 categories give scrollable tabs, while 4 or fewer give fixed tabs that share the
     * width.
     */
    fun updateTabMode() {
        tabLayout.tabMode =
            if (dataStore.sortedCategories.size > 4) TabLayout.MODE_SCROLLABLE else TabLayout.MODE_FIXED
        // The adapter is filled only while it is empty, so a second call leaves the existing pages
        // unchanged.
        if (adapter.count == 0) adapter.updateCategories(dataStore.sortedCategories)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewPager = view.findViewById(R.id.viewPager)
        tabLayout = view.findViewById(R.id.tabLayout)
        adapter = CategoryPagerAdapter(childFragmentManager)
        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(viewPager)

        // Loading starts after tabLayout and adapter are assigned, since callbacks and cached
        // results call updateTabMode and the style methods on them. A view made again (back from
        // the back stack) has an empty adapter, so both levels are loaded into it again.
        level1Loaded = false
        level2Loaded = false
        loadLevel1()

        // The grey style is applied after the primary one, so when both settings are on, the grey
        // background remains.
        if (dataStore.red) {
            applyPrimaryTabStyle()
        }

        if (dataStore.isGreyTheme) {
            applyGreyTabStyle()
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int, positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {}
            // The page index is matched by position against the categories the adapter's pages
            // were made from; a later network list may differ from them.
            override fun onPageSelected(position: Int) {
                // 上报统计日志
                val items = adapter.categories ?: return

                // 检查范围, 防止崩溃
                if (position >= 0 && position < items.size) {
                    val item = items[position]
                    // Logs the selected category's name and id against the hosting activity.
                    StatisticsUtil.logNavigationClick(
                        mainActivity,
                        item.name, item.id
                    )
                }
            }
        })
    }

    /**
     * Requires onViewCreated to have run, since viewPager is lateinit. The pager adjusts an
     * out-of-range index to a valid page.
     */
    fun setCurrentPage(index: Int) {
        viewPager.currentItem = index
    }

}
