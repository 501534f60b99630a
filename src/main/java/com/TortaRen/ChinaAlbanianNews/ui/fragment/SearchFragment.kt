/*
 * A search screen: submitting a query logs it, shows the progress bar and asks the API for
 * matching news, whose results replace the list in a NewsAdapter. onViewCreated binds the views,
 * opens the search box expanded with focus and registers this fragment as the query listener, so
 * nothing runs until submit. The top bar is collapsed when the media manager is not playing.
 */
package com.TortaRen.ChinaAlbanianNews.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapter.NewsAdapter
import app.api.ApiClient
import app.api.ResponseCallback

import response.SearchResponse

import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import com.TortaRen.ChinaAlbanianNews.ui.MainActivityFragment
import com.TortaRen.ChinaAlbanianNews.util.StatisticsUtil

import org.koin.android.ext.android.get

class SearchFragment : MainActivityFragment(), SearchView.OnQueryTextListener {

    companion object {
        @JvmStatic
        fun newInstance(): SearchFragment = SearchFragment()
    }

    private val mediaManager: MediaManager = get()
    private val apiService: ApiClient = get()
    lateinit var searchView: SearchView
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: NewsAdapter
    lateinit var progressBar: ProgressBar

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    private fun search(key: String) {
        // The key is logged before the request is sent.
        StatisticsUtil.logSearch(requireContext(), key)
        progressBar.visibility = View.VISIBLE
        apiService.search(key, object : ResponseCallback<SearchResponse>{
            override fun onSuccess(data: SearchResponse?) {
                // A null reply hides the spinner but keeps the previous results.
                progressBar.visibility = View.GONE
                data?.let { adapter.replaceEntities(it.data) }
            }

            override fun onFailure(error: Throwable?) {
                // Stops here when the fragment is detached, because requireActivity would throw;
                // the progress bar is then left as it was.
                if (!isAdded) return
                progressBar.visibility = View.GONE
                Toast.makeText(requireActivity(), R.string.net_error, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * True marks the submit as handled; a null query shows the empty-field toast and returns
     * false, while an empty string passes the check and is searched.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        if(query != null) {
            search(query)
        } else {
            Toast.makeText(requireActivity(), R.string.empty_field, Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // False leaves text changes to the SearchView itself, so typing runs no search.
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recycler_view)
        searchView = view.findViewById(R.id.searchView)
        progressBar = view.findViewById(R.id.progressBar)
        adapter = NewsAdapter(requireActivity(), tempManager = get(), mediaManager)
        recyclerView.setLayoutManager(LinearLayoutManager(requireActivity()))
        recyclerView.setAdapter(adapter)

        searchView.setIconifiedByDefault(true)
        searchView.setFocusable(true)
        // Iconified by default, then expanded at once and given focus, so the box opens ready for
        // typing.
        searchView.setIconified(false)
        searchView.requestFocusFromTouch()
        searchView.setOnQueryTextListener(this)

        // mainActivity may be null, in which case the safe call does nothing.
        if(!mediaManager.isPlaying) {
            mainActivity?.collapseTopBar()
        }
    }
}
