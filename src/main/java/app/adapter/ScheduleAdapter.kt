/*
 * Shows a schedule as one header row followed by one row per ScheduleItem. A shared listener
 * handles clicks on schedule rows. The clicked view's tag decides whether it plays the item's
 * media through MediaManager or opens its column as a ColumnFragment. Every position after 0 maps
 * to items[position - 1].
 */
package app.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import listener.ItemClickListener
import app.news.PlayModel
import com.TortaRen.ChinaAlbanianNews.MainActivity
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import com.TortaRen.ChinaAlbanianNews.model.ScheduleItem
import com.TortaRen.ChinaAlbanianNews.ui.fragment.ColumnFragment
import ui.holder.ScheduleHeaderViewHolder
import ui.holder.ScheduleViewHolder

class ScheduleAdapter(
    private val activity: MainActivity?,
    private val mediaManager: MediaManager
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds only the schedule rows. The header has no entry, which is why getItemCount adds one.
     */
    val items: ArrayList<ScheduleItem> = arrayListOf()

    // Positions are shifted by one because row 0 is the header
    private val clickListener = object : ItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            // The tag picks the action: "click" plays, "column" opens the column, and any other
            // tag does nothing.
            if (view?.tag == "click") {
                val item = items[position - 1]
                // An item with a null or empty media URL is not played, and a short toast is shown
                // instead.
                if (!TextUtils.isEmpty(item.mediaUrl)) {
                    val detailModel = PlayModel()
                    detailModel.id = item.id
                    detailModel.albumPic = item.pic
                    detailModel.info = item.content
                    detailModel.url = item.mediaUrl
                    detailModel.title = item.title
                    detailModel.time = item.time
                    mediaManager.play(detailModel)
                } else {
                    Toast.makeText(activity, R.string.empty_play_url, Toast.LENGTH_SHORT).show()
                }
            } else if (view?.tag == "column") {
                // Does nothing when activity is null. Otherwise the item's column is shown as a
                // fragment under the name "column".
                activity?.showFragment(
                    ColumnFragment.newInstance(
                        items[position - 1].columnId,
                        ""
                    ), "column"
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_schedule_header, parent, false)
            ScheduleHeaderViewHolder.create(view)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_schedule, parent, false)
            ScheduleViewHolder.create(view, clickListener)
        }
    }

    override fun getItemCount(): Int {
        return items.size + 1
    }

    /**
     * Type 0 is the header and type 1 is every schedule row, and onCreateViewHolder picks the
     * layout by this value. Example: three items give four rows, and positions 1 to 3 show items 0
     * to 2.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            0
        } else {
            1
        }
    }

    /**
     * The header holder is left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ScheduleViewHolder) {
            holder.bind(items[position - 1])
        }
    }

    fun replaceItems(list: List<ScheduleItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

}
