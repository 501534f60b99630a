/*
 * Lists CommunityItem posts, one PostViewHolder each, and opens an edit screen when a post is
 * tapped. replaceData swaps the list and appendData adds to it; both redraw every row. Taps have
 * an effect only when the hosting activity is a MainActivity.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.TortaRen.ChinaAlbanianNews.MainActivity
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.model.CommunityItem
import com.TortaRen.ChinaAlbanianNews.ui.fragment.PostEditFragment
import ui.holder.PostViewHolder
import listener.ItemClickListener

class MyPostsAdapter(val activity: Activity?) : RecyclerView.Adapter<PostViewHolder>() {
    private var dataSource = ArrayList<CommunityItem>()

    /**
     * The shared listener hands the tapped post to a new PostEditFragment and shows it through
     * MainActivity under the tag editPost. With a null activity or any other activity type, the
     * tap is ignored.
     */
    private var clickListener = object : ItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            activity?.let {
                if (it is MainActivity) {
                    val fragment = PostEditFragment.newInstance()
                    fragment.communityItem = dataSource[position]
                    it.showFragment(fragment, "editPost")
                }
            }
        }
    }

    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {
        // Binds by position with no range check; positions are bounded by getItemCount.
        holder.bind(dataSource[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_community, parent, false)
        return PostViewHolder.create(view, clickListener)
    }

    fun replaceData(data: List<CommunityItem>) {
        dataSource.clear()
        dataSource.addAll(data)
        notifyDataSetChanged()
    }

    fun appendData(data: List<CommunityItem>){
        dataSource.addAll(data)
        // Appending redraws every row rather than only the newly added range.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }
}
