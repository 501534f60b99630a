/*
 * Shows a live room for one ContentItem. newInstance stores the item in the arguments, and
 * onCreate reads it back and builds a LiveRoomController with the injected ApiClient and
 * UserSettings. onViewCreated binds the controller to the inflated view and refreshes its detail,
 * and onDestroyView releases it. The controller is created only when there are arguments and the
 * host activity is a MainActivity; otherwise presenter stays null and every lifecycle call skips
 * it.
 */
package com.TortaRen.ChinaAlbanianNews.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.api.ApiClient
import app.detail.LiveRoomController
import app.news.UserSettings
import com.TortaRen.ChinaAlbanianNews.MainActivity
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

class LivingFragment : Fragment() {

    private var presenter: LiveRoomController? = null

    companion object {
        @JvmStatic
        fun newInstance(item: ContentItem?): LivingFragment {
            return LivingFragment().apply {
                // The key "item" must match the one read in onCreate; a null item is stored as is.
                arguments = Bundle().apply { putSerializable("item", item) }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_living, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val item = it.getSerializable("item") as ContentItem?
            val service by inject<ApiClient>()
            val dataStore = get<UserSettings>()

            val activity = activity
            // The controller needs a MainActivity, so under any other host no presenter is made.
            if (activity is MainActivity) {
                presenter = LiveRoomController(activity, service, dataStore)
                presenter?.contentItem = item
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.release()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter?.bindViews(view)
        presenter?.refreshDetail()
    }

}
