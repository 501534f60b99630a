/*
 * Binds a simple row that shows a title and a time in two text views found once at construction.
 */
package ui.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.TortaRen.ChinaAlbanianNews.R

class TitleTimeViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {
    private val titleText: TextView = view.findViewById(R.id.text_title)
    private val timeText: TextView = view.findViewById(R.id.text_time)


    /**
     * Both strings are shown exactly as passed, so any formatting has to happen before the call.
     */
    fun bind(title:String,time:String) {
        titleText.text = title
        timeText.text = time
    }

    companion object {
        fun create(view: View): TitleTimeViewHolder {
            return TitleTimeViewHolder(view)
        }
    }
}
