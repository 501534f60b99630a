/*
 * Binds one lane row of a feed: an optional title, a nested list of the lane's items and a more
 * button. The holder keeps the settings, media manager and activity it was created with and passes
 * them, with the lane's style and row, to a new LaneGridAdapter on each bind. bind first picks the
 * layout manager from row and style, then fills or clears the nested list, then sets up the more
 * button to open the lane's detail page.
 */
package ui.holder

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.TortaRen.ChinaAlbanianNews.MainActivity
import com.TortaRen.ChinaAlbanianNews.R
import app.adapter.LaneGridAdapter
import app.news.UserSettings
import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import com.TortaRen.ChinaAlbanianNews.model.LaneItem
import com.TortaRen.ChinaAlbanianNews.ui.fragment.LaneDetailFragment

class LaneViewHolder : RecyclerView.ViewHolder {

    private val titleText: TextView
    private val itemList: RecyclerView
    private val moreButton: TextView
    val settings:UserSettings
    val mediaManager: MediaManager
    val activity :Activity?

    private constructor(itemView: View,act:Activity?,settings:UserSettings,mediaManager: MediaManager) : super(itemView) {
        titleText = itemView.findViewById(R.id.text_title)
        itemList = itemView.findViewById(R.id.recyclerView)
        moreButton = itemView.findViewById(R.id.button_more)
        this.settings=settings
        this.mediaManager=mediaManager
        this.activity=act
    }

    fun bind(entity: LaneItem) {
        if (TextUtils.isEmpty(entity.title)) {
            titleText.visibility = View.GONE
        } else {
            titleText.visibility = View.VISIBLE
            titleText.text = entity.title
        }

        val layoutManager:LinearLayoutManager
        // With row 1 or 2, style 1 gives a single horizontal strip and any other style gives a
        // horizontal grid using row as the span count, so row 2 with style 3 lays items in two
        // horizontal rows.
        if(entity.row==2 || entity.row==1){
            layoutManager = if(entity.style==1){
                LinearLayoutManager(itemList.context,LinearLayoutManager.HORIZONTAL,false)
            } else{
                GridLayoutManager(itemList.context,entity.row, RecyclerView.HORIZONTAL,false)
            }
        }else{
            //多列多行
            var style = entity.style
            // Style below 1 is raised to 1, so row 3 with style 0 becomes a horizontal strip,
            // while style 3 gives a vertical grid three columns wide.
            if(style<1){
                style=1
            }
            layoutManager = if(style==1){
                LinearLayoutManager(itemList.context,LinearLayoutManager.HORIZONTAL,false)
            } else{
                GridLayoutManager(itemList.context,style, RecyclerView.VERTICAL,false)
            }
        }
        itemList.layoutManager=layoutManager
        // With empty data the adapter is removed, so a recycled holder shows none of the prior
        // lane's items.
        if(entity.data.isNotEmpty()){
            val adapter= LaneGridAdapter(entity.style,entity.row,activity,settings,mediaManager)
            itemList.adapter=adapter
            val list=entity.data
            adapter.setEntities(
                if(entity.showDetail==1){
                    // With showDetail 1, at most the first 12 items are shown, e.g. 20 items give
                    // indices 0 to 11; otherwise the whole list is passed.
                    if(list.size>12)list.subList(0,12) else list
                } else list
            )
        } else itemList.adapter=null

        if (entity.showDetail == 1)  {
            moreButton.visibility = View.VISIBLE
            // The listener is set only when an activity was given, and it opens the detail
            // fragment with the lane id and title only when that activity is MainActivity.
            activity?.let{ act ->
                moreButton.setOnClickListener(View.OnClickListener {
                    if(act is MainActivity){
                        act.showFragment(LaneDetailFragment.newInstance(entity.id,entity.title),entity.title)
                    }
                })
            }
        } else{
            moreButton.visibility = View.GONE
        }

    }

    companion object {
        fun create(view: View,activity: Activity?,tempManager:UserSettings,mediaManager: MediaManager): LaneViewHolder {
            return LaneViewHolder(view,activity,tempManager,mediaManager)
        }
    }
}
