/*
 * Hosts an article detail screen whose work is done by an ArticleDetailView presenter. onCreate
 * reads the item, and an optional related list, from the arguments, builds the presenter with
 * injected services and copies autoPlay into it. onViewCreated binds the inflated view to the
 * presenter and shows the current item, and onDestroyView releases it. The presenter is created
 * once in onCreate, so each new view is bound to that same presenter.
 */
package com.TortaRen.ChinaAlbanianNews.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.api.ApiClient
import app.detail.ArticleDetailView
import app.news.UserSettings
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

class DetailFragment : Fragment() {
    private var presenter: ArticleDetailView? = null
    /**
     * Read only in onCreate, so it must be set before the fragment is created for its value to
     * reach the presenter.
     */
    var autoPlay: Boolean = false

    companion object Factory {
        fun newInstance(item: ContentItem?): DetailFragment =
                DetailFragment().apply {
                    arguments = Bundle().apply { this.putSerializable("item", item) }
                }

        fun newInstanceWithList(item: ContentItem?, list: ArrayList<ContentItem>?): DetailFragment =
                DetailFragment().apply {
                    arguments = Bundle().apply {
                        this.putSerializable("item", item)
                        // A null list is left out of the bundle, so onCreate sets no related
                        // items.
                        list?.let {
                            this.putSerializable("newsList", it)
                        }
                    }
                }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter?.bindViews(view)
        presenter?.bindCurrentItem()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_detail, container, false)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            val item = bundle.getSerializable("item") as ContentItem?
            val service by inject<ApiClient>()
            val userSettings = get<UserSettings>()
            val mediaManager = get<MediaManager>()
            // Without arguments or an attached activity no presenter is made, and every presenter
            // call in this class then does nothing.
            activity?.let {
                presenter = ArticleDetailView(it, service, userSettings, mediaManager).apply {
                    currentItem = item
                    likeMode = autoPlay

                    bundle.getSerializable("newsList")?.let {
                        relatedItems = it as ArrayList<ContentItem>
                    }

                }

            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.release()

    }
}
