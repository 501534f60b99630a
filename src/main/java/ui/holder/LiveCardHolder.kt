/*
 * Sizes and fills a content card. For items of type 7, it also shows a cover with the start time
 * while that start time is still in the future. Width and title text size are fixed once in init,
 * from UserSettings.screenWidth, the size mode and the card type; bindItem afterwards only sets
 * content and visibility. Clicks on the image or the title send the clicked view and the holder's
 * layout position to the listener. The constructor is private, so instances come from the
 * companion factory.
 */
package ui.holder

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.TortaRen.ChinaAlbanianNews.R
import app.news.UserSettings
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.TortaRen.ChinaAlbanianNews.util.DisplayUtil
import com.TortaRen.ChinaAlbanianNews.util.GlideImageLoader
import listener.ItemClickListener
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LiveCardHolder private constructor(
        view: View,
        cardType: Int,
        sizeMode: Int,
        activity: Activity?,
        tempManager: UserSettings,
        itemClickListener: ItemClickListener?
): RecyclerView.ViewHolder(view) {

    val imageView: ImageView = view.findViewById(R.id.imageView)
    val titleView: TextView = view.findViewById(R.id.textView)
    val subTextView: TextView = view.findViewById(R.id.textSubText)
    val playTipView: ImageView = view.findViewById(R.id.play_tip)
    val liveCoverView: LinearLayout = view.findViewById(R.id.view_live_not_start_cover)
    val startTimeView: TextView = view.findViewById(R.id.text_start_time)

    companion object {
        @JvmField
        val factory = LiveCardHolderFactory()
    }

    init {

        val clickView = view.findViewById<ConstraintLayout>(R.id.click_view)
        val layoutParams = clickView.layoutParams

        // sizeMode 0 makes the card the full screen width with 14sp title text. Any other size
        // mode picks a width from cardType; a cardType outside 1 and 2 keeps the layout's own text
        // size.
        when (sizeMode) {
            0 -> {
                layoutParams.width = tempManager.screenWidth
                titleView.textSize = 14f
            }
            else -> {
                when (cardType) {
                    // Any type other than 1 or 2, such as 0 or 3, gets a third of the screen minus
                    // 8dp. With screenWidth 1080, that is 360 pixels minus 8dp converted to
                    // pixels.
                    !in 1..2 -> {
                        layoutParams.width = (tempManager.screenWidth/3 - DisplayUtil.dpToPx(imageView.context,8F))
                    }
                    1 -> {
                        layoutParams.width = (tempManager.screenWidth - DisplayUtil.dpToPx(imageView.context, 12F))
                        titleView.textSize = 14f
                    }
                    // Type 2 gets half the screen minus 10dp. With screenWidth 1080, that is 540
                    // pixels minus the pixel value of 10dp.
                    2 -> {
                        layoutParams.width = (tempManager.screenWidth/2 - DisplayUtil.dpToPx(imageView.context,10F))
                        titleView.textSize = 13f
                    }
                }
            }
        }

        // The sub text depends only on cardType, not on sizeMode, so type 1 shows it even in
        // full-width mode.
        if (cardType == 1) {
            subTextView.visibility = View.VISIBLE
        } else {
            subTextView.visibility = View.GONE
        }

        // The layout params are set back on the view so the changed width is applied through
        // setLayoutParams.
        clickView.layoutParams = layoutParams

        itemClickListener?.let {

            // The tags let a single listener tell an image click from a title click, since both
            // report the same position.
            imageView.tag = "image"
            titleView.tag = "title"

            imageView.setOnClickListener {
                // layoutPosition is read at click time, not at construction.
                itemClickListener.onItemClick(it, layoutPosition)
            }

            titleView.setOnClickListener {
                itemClickListener.onItemClick(it, layoutPosition)
            }
        }
    }

    fun bind(bean: ContentItem) {
        bindItem(bean, false)
    }

    /**
     * isMute only controls the play tip icon; bind passes false, which keeps the icon hidden.
     */
    fun bindItem(bean: ContentItem, isMute: Boolean) {
        titleView.text = bean.title
        // The title turns red only when redTitle is exactly 1; otherwise the normal text color is
        // set, which also clears red left over from a recycled item.
        titleView.setTextColor(ContextCompat.getColor(titleView.context, if (bean.redTitle == 1) R.color.red4red else R.color.textColor))

        // Category and date are joined with a single space.
        subTextView.text = String.format("%s %s", bean.category, bean.date)
        GlideImageLoader.loadUrlImage(bean.pic, imageView)

        playTipView.visibility = if (isMute) View.VISIBLE else View.GONE

        if (bean.type == 7) {
            // 直播
            val df: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
            // An empty start time hides the cover, so a recycled view keeps none from an earlier
            // item.
            if (!TextUtils.isEmpty(bean.startTime)) {
                try {
                    // The start time must match "yyyy-MM-dd HH:mm:ss" and is read in the device's
                    // default time zone. It is then compared with the current device clock.
                    df.parse(bean.startTime)?.let { startDate ->
                        val now = Date().time
                        val timeDiff = startDate.time - now

                        // For example, a start time one hour ahead gives a positive difference, so
                        // the cover shows the start as month-day and hour:minute. A start time
                        // equal to now or in the past hides the cover.
                        if (timeDiff > 0) {
                            liveCoverView.visibility = View.VISIBLE
                            val mdFormat: DateFormat = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
                            startTimeView.text = mdFormat.format(startDate)
                        } else {
                            liveCoverView.visibility = View.GONE
                        }
                    } ?: run {
                        liveCoverView.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    liveCoverView.visibility = View.GONE
                }
            } else {
                liveCoverView.visibility = View.GONE
            }
        } else {
            liveCoverView.visibility = View.GONE
        }
    }
    class LiveCardHolderFactory {
        fun create(view: View,
                   cardType: Int,
                   sizeMode: Int,
                   activity: Activity?,
                   tempManager: UserSettings,
                   itemClickListener: ItemClickListener?): LiveCardHolder {

            return LiveCardHolder(view, cardType, sizeMode, activity, tempManager, itemClickListener)
        }
    }
}
