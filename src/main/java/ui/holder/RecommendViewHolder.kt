/*
 * Shows a lane's content items as swipeable image pages in a ViewPager, with a line indicator and
 * an optional title bar. Both bind and bindList build one inflated page per item, with its title,
 * image and click handler, wrap the pages in a ViewPagerAdapter and then re-attach the indicator
 * at the first page. bind may cut the list and decides whether the title bar shows, while bindList
 * uses the whole list and always hides the title bar. UserSettings is fetched from Koin once, at
 * construction, and only sets the indicator's selected colour for the grey theme.
 */
package ui.holder

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.TortaRen.ChinaAlbanianNews.R
import app.adapter.ViewPagerAdapter
import app.news.UserSettings
import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.TortaRen.ChinaAlbanianNews.model.LaneItem
import com.TortaRen.ChinaAlbanianNews.ui.view.LinePageIndicator
import com.TortaRen.ChinaAlbanianNews.util.ContentNavigator
import com.TortaRen.ChinaAlbanianNews.util.GlideImageLoader
import org.koin.core.KoinComponent

class RecommendViewHolder private constructor(itemView: View,val activity: Activity?,
                          val mediaManager: MediaManager) :
    RecyclerView.ViewHolder(itemView), KoinComponent {
    private val pager: ViewPager
    private val titleText: TextView
    private val divider: View
    private val indicator: LinePageIndicator
    private val titleBar: LinearLayout
    private val moreButton: TextView

    init {
        pager = itemView.findViewById(R.id.viewPager)
        titleText = itemView.findViewById(R.id.text_title)
        divider = itemView.findViewById(R.id.divide)
        indicator = itemView.findViewById(R.id.indicator)
        titleBar = itemView.findViewById(R.id.view_title)
        moreButton = itemView.findViewById(R.id.button_more)

        val userSettings= getKoin().get<UserSettings>()
        if (userSettings.isGreyTheme){
            indicator.setSelectColor(ContextCompat.getColor(indicator.context,R.color.colorPrimaryGrey))
        }
    }

    fun bind(entity: LaneItem, showTitle: Boolean) {
        // Empty data returns before the pager is touched, so the views keep whatever an earlier
        // bind set.
        if (entity.data.isEmpty())
            return
        val list: List<ContentItem> = when {
            // Only a lane with showDetail 1 and more than 12 items is cut to its first 12; 15
            // items with showDetail 0 all become pages.
            entity.data.size>12&&entity.showDetail==1->{
                entity.data.subList(0,12)
            }
            else -> entity.data
        }

        val views=ArrayList<View>()
        list.indices.forEach { i ->
            val layout= LayoutInflater.from(pager.context).inflate(R.layout.view_recommend,pager,false)
            val pageTitle=layout.findViewById<TextView>(R.id.textView)
            pageTitle.text=list[i].title
            pageTitle.setTextColor(
                ContextCompat.getColor(pageTitle.context,if(list[i].redTitle==1)R.color.red4red else R.color.white)
            )
            val imageView=layout.findViewById<ImageView>(R.id.imageView)
            GlideImageLoader.loadUrlImage(list[i].pic,imageView)
            // Each page is tagged with its index in the list.
            layout.tag=i
            // The handler captures the item at index i, so tapping a page's image opens that item
            // through ContentNavigator with this holder's activity.
            imageView.setOnClickListener(View.OnClickListener {
                ContentNavigator.openContent(activity,list[i])

            })
            views.add(layout)
        }
        // A limit of size minus one keeps every page built, e.g. 5 pages give a limit of 4 on each
        // side of the current page.
        pager.offscreenPageLimit=list.size-1
        pager.adapter=ViewPagerAdapter(views)

        if (showTitle) {
            titleBar.visibility = View.VISIBLE
            divider.visibility = View.VISIBLE
            titleText.text = entity.title
            if (entity.showDetail == 1) {
                moreButton.visibility = View.VISIBLE
                moreButton.setOnClickListener(View.OnClickListener { })
            } else {
                moreButton.visibility = View.GONE
            }
        } else {
            titleBar.visibility = View.GONE
            divider.visibility = View.GONE
        }

        // The indicator is attached only after the new adapter is in place, and then it is moved
        // to the first page.
        indicator.setViewPager(pager)
        indicator.setCurrentItem(0)
    }

    fun bindList(list: MutableList<ContentItem>) {
        if (list.isNullOrEmpty())
            return

        // This page setup matches bind, but every item in the list becomes a page, with no 12-item
        // limit.
        val views=ArrayList<View>()
        list.indices.forEach { i ->
            val layout= LayoutInflater.from(pager.context).inflate(R.layout.view_recommend,pager,false)
            val pageTitle=layout.findViewById<TextView>(R.id.textView)
            pageTitle.text=list[i].title
            pageTitle.setTextColor(
                ContextCompat.getColor(pageTitle.context,if(list[i].redTitle==1)R.color.red4red else R.color.white)
            )
            val imageView=layout.findViewById<ImageView>(R.id.imageView)
            GlideImageLoader.loadUrlImage(list[i].pic,imageView)
            layout.tag=i
            imageView.setOnClickListener(View.OnClickListener {
                ContentNavigator.openContent(activity,list[i])

            })
            views.add(layout)
        }
        pager.offscreenPageLimit=list.size-1
        pager.adapter=ViewPagerAdapter(views)

        // The title bar and divider are always hidden here, whatever the lane data holds.
        titleBar.visibility = View.GONE
        divider.visibility = View.GONE

        indicator.setViewPager(pager)
        indicator.setCurrentItem(0)
    }

    companion object {
        fun create(view: View,activity: Activity?,mediaManager: MediaManager): RecommendViewHolder {
            return RecommendViewHolder(view,activity,mediaManager)
        }
    }
}
