package velrato.android.virtuagym.presentation.screen.schedule.overview.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import velrato.android.common.extensions.onClick
import velrato.android.virtuagym.pro.base54.R

/** The end of the week in the schedule list: a button on to the next week. */
object ScheduleWeekEndItemDeletegateAdapter {

    class ViewHolder(view: View, listener: WeekEndItemListener?) : RecyclerView.ViewHolder(view) {

        interface WeekEndItemListener {
            fun selectNextWeekStart()
        }

        init {
            // Set once at creation because the row has no data. A null listener leaves the button
            // doing nothing.
            view.findViewById<View>(R.id.next_week_button).onClick { listener?.selectNextWeekStart() }
        }
    }
}
