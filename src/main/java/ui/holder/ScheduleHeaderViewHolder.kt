package ui.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The schedule's header row; its layout is fixed, so nothing is bound.
 */
class ScheduleHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        /**
         * This only wraps the constructor; the header has nothing to bind.
         */
        fun create(view: View): ScheduleHeaderViewHolder {
            return ScheduleHeaderViewHolder(view)
        }
    }
}
