/*
 * Holds the view holder for one class row. bind fills four text views from the event and sets the
 * row's click listener to report that event. Because holders are recycled, every field, including
 * the colour of the places text, is set again on every bind.
 */
package velrato.android.virtuagym.presentation.screen.schedule.overview.view

import android.text.format.DateFormat
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import velrato.android.common.extensions.onClick
import velrato.android.virtuagym.domain.model.schedule.ScheduleEvent
import velrato.android.virtuagym.pro.base54.R
import java.util.Date

/** The row of a class in the schedule: time and length, name, place and instructors, places taken. */
object ScheduleEventDelegateAdapter {

    class ViewHolder(view: View, private val listener: ScheduleEventListener) : RecyclerView.ViewHolder(view) {

        interface ScheduleEventListener {
            fun onEventClicked(event: ScheduleEvent)
        }

        fun bind(event: ScheduleEvent) {
            val context = itemView.context
            // Start time in the device's time format, plus the duration in whole minutes; for
            // example, 5400 seconds gives 90.
            itemView.findViewById<TextView>(R.id.event_time).text = context.getString(R.string.schedule_event_time,
                DateFormat.getTimeFormat(context).format(Date(event.startTimestamp.millis)), event.duration.toSeconds() / 60)
            itemView.findViewById<TextView>(R.id.event_name).text = event.name ?: "-"
            itemView.findViewById<TextView>(R.id.event_details).text =
                (listOf(event.location) + event.instructors.map { it.name }).filter { it.isNotEmpty() }.joinToString(" \u2022 ")
            itemView.findViewById<TextView>(R.id.event_places).apply {
                text = when {
                    // A maximum of 0 shows no places text, a full class shows the full string, and
                    // otherwise taken over maximum, such as 7/20.
                    event.maxParticipants == 0 -> ""
                    event.isFull -> context.getString(R.string.full)
                    else -> "${event.participants.size}/${event.maxParticipants}"
                }
                // The colour is reset on each bind, so a recycled row never keeps the error
                // colour.
                setTextColor(ContextCompat.getColor(context, if (event.isFull) R.color.error else R.color.fg_text_primary))
            }
            // Set on every bind, so a click reports the event currently bound to this row.
            itemView.onClick { listener.onEventClicked(event) }
        }
    }
}
