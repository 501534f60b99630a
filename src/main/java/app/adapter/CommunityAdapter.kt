/*
 * Lists community posts and opens a CommunityDetailFragment for a tapped post. Posts can be
 * replaced, appended at the end or inserted at the front, and every change redraws the whole list
 * with notifyDataSetChanged. One tap listener is shared by every PostViewHolder and finds the post
 * by adapter position.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import listener.ItemClickListener
import com.TortaRen.ChinaAlbanianNews.MainActivity
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.model.CommunityItem
import com.TortaRen.ChinaAlbanianNews.ui.fragment.CommunityDetailFragment
import ui.holder.PostViewHolder

class CommunityAdapter(private val activity: Activity?) :
    RecyclerView.Adapter<PostViewHolder>() {
    private val items: ArrayList<CommunityItem> = ArrayList()

    private val itemClickListener: ItemClickListener = object : ItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            // Taps do nothing unless the adapter was given a MainActivity, because showFragment is
            // called on that type.
            if (activity != null && activity is MainActivity) {
                val fragment: CommunityDetailFragment = CommunityDetailFragment.newInstance()
                // There is no header row here, so the adapter position indexes items directly.
                fragment.communityItem = items[position]
                activity.showFragment(fragment, "communityDetail")
            }
        }
    }

    fun appendItems(data: List<CommunityItem>) {
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun prependItems(data: List<CommunityItem>) {
        // New posts go in front of the existing ones, in their given order; e.g. prepending [a, b]
        // to [c] gives [a, b, c].
        items.addAll(0, data)
        notifyDataSetChanged()
    }

    fun setItems(data: List<CommunityItem>) {
        items.clear()
        appendItems(data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder {
        val inflate: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_community, parent, false)
        return PostViewHolder.create(inflate, itemClickListener)
    }

    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
