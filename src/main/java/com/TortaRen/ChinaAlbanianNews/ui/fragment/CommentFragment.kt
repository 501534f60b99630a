/*
 * Shows the comments of one content item in a list. The item arrives as a serializable argument
 * and is read back in onCreate. onViewCreated then builds the adapter, puts the item's title and
 * date in its header and fetches comments. A fetch asks the API client for the first page of the
 * item's comments and hands any returned data to the adapter; on failure it shows a network-error
 * toast if the fragment is still attached. The adapter is set up before the first fetch, which
 * loadComments needs because its success callback writes to it.
 */
package com.TortaRen.ChinaAlbanianNews.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.CommentAdapter
import app.api.ApiClient
import app.api.ResponseCallback
import response.GetCommentResponse
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.TortaRen.ChinaAlbanianNews.ui.MainActivityFragment
import java.util.Random
import org.koin.android.ext.android.inject

class CommentFragment : MainActivityFragment() {
    private val service by inject<ApiClient>()
    private lateinit var adapter: CommentAdapter
    private lateinit var recyclerView: RecyclerView
    private var item: ContentItem? = null

    companion object Factory {
        /**
         * A null item is stored as is; the fragment then shows no header and never loads comments.
         */
        fun newInstance(item: ContentItem?): CommentFragment =
                CommentFragment().apply {
                    arguments = Bundle().apply { this.putSerializable("item", item) }
                }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            item = it.getSerializable("item") as ContentItem?
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_comment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recycler_view)

        // Must exist before loadComments runs, since the success callback fills this lateinit
        // adapter.
        adapter = CommentAdapter(activity, service, true)
        recyclerView.adapter = adapter

        val layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        item?.let {
            adapter.setHeader(it.showTitle(), it.date)
        }

        loadComments()
    }

    fun loadComments() {
        item?.let {
            // Only page 1 is requested; a null response or null data leaves the list unchanged.
            service.getComment(
                    it.id,
                    1,
                    object : ResponseCallback<GetCommentResponse> {
                        override fun onSuccess(response: GetCommentResponse?) {
                            response?.let {
                                it.data?.let {
                                    adapter.setComments(it)
                                }
                            }

                        }

                        override fun onFailure(throwable: Throwable?) {
                            // Once the fragment is detached there is no activity to show the
                            // toast, so the failure is dropped silently.
                            val activity = activity ?: return
                            Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show()
                        }
                    }
            )

        }
    }

    // Builds a random string of characters mixed with digits
    fun getRandomString(length: Int): String {
        val random = Random()
        var result = ""
        for (i in 0 until length) {
            // (nextInt(6) + 6) % 6 yields 0..5, so a letter is picked five times in six and a
            // digit once in six.
            val charOrNum = if ((random.nextInt(6) + 6) % 6 >= 1) "char" else "num"
            if (charOrNum == "char") {
                val base = if (random.nextInt(2) % 2 == 0) 97 else 65
                // Adds 0..25 to 97 or 65, so the code is a lower or upper case ASCII letter.
                result += (random.nextInt(26) + base).toChar()
            } else if (charOrNum == "num") {
                // Appends the digit 0..9 as its decimal text.
                result += random.nextInt(10)
            }
        }
        return result
    }
}
