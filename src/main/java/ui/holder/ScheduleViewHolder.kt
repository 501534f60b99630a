/*
 * Shows one schedule entry as a time and a status-coloured title, and forwards taps on two child
 * views to one shared ItemClickListener. Both views report the holder's adapter position, and
 * their tags "click" and "column" let the listener tell them apart. With the grey theme, read once
 * from Koin at construction, the play tip icon is drawn in greyscale.
 */
package ui.holder

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.TortaRen.ChinaAlbanianNews.R
import app.news.UserSettings
import com.TortaRen.ChinaAlbanianNews.model.ScheduleItem
import listener.ItemClickListener
import java.text.SimpleDateFormat
import java.util.Locale
import org.koin.core.KoinComponent

class ScheduleViewHolder(view: View, onItemClickListener: ItemClickListener)
    : RecyclerView.ViewHolder(view), KoinComponent {

    private val timeText: TextView
    private val titleText: TextView
    private val playTipImage: ImageView

    init {
        timeText = view.findViewById(R.id.text_time)
        titleText = view.findViewById(R.id.text_title)
        playTipImage= view.findViewById(R.id.image_play_tip)

        // The position is read when the tap happens, not when the listener is set, so it follows
        // the holder's current place in the list.
        view.findViewById<ConstraintLayout>(R.id.click_view).apply {
            tag="click"
            // The adapter position is passed as the item reference for the click.
            setOnClickListener { onItemClickListener.onItemClick(it, this@ScheduleViewHolder.adapterPosition) }
        }

         view.findViewById<ImageView>(R.id.button_column).apply {
            tag="column"
            setOnClickListener { onItemClickListener.onItemClick(it, this@ScheduleViewHolder.adapterPosition) }
        }

        val userSettings= getKoin().get<UserSettings>()
        if (userSettings.isGreyTheme) {
            val matrix = ColorMatrix()
            // Saturation 0 removes all colour from the icon.
            matrix.setSaturation(0f)
            val f = ColorMatrixColorFilter(matrix)
            playTipImage.colorFilter = f
        }
    }

    fun bind(model: ScheduleItem) {
        // Status 1 uses the primary colour, 2 the secondary text colour, and any other value the
        // normal text colour.
        when(model.status){
            1->titleText.setTextColor(ContextCompat.getColor(titleText.context,R.color.colorPrimary))
            2->titleText.setTextColor(ContextCompat.getColor(titleText.context,R.color.subTextColor))
            else-> titleText.setTextColor(ContextCompat.getColor(titleText.context,R.color.textColor))
        }

        titleText.text = model.title

        // The full timestamp is cut to hour and minute, e.g. a time part of 14:05:30 shows as
        // 14:05; if parsing throws, the raw string is shown unchanged.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        try {
            val date = sdf.parse(model.time)
            val sdf2 = SimpleDateFormat("HH:mm", Locale.CHINA)
            timeText.text = sdf2.format(date)
        } catch (e: Exception) {
            timeText.text = model.time
        }
    }

    companion object {
        fun create(view: View, onItemClickListener: ItemClickListener): ScheduleViewHolder {
            return ScheduleViewHolder(view, onItemClickListener)
        }
    }

}
