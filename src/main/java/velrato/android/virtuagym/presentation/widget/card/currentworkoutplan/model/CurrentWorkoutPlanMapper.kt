/*
 * Turns one database cursor row into a WorkoutHistoryItem for the current workout plan card.
 * Columns are read by name through CursorHelper. The start and end dates are stored as unix values
 * and converted to Timestamp. A missing or blank plan name is replaced by the localized "workout"
 * string. The two trailing integer arguments are always 0.
 */
package velrato.android.virtuagym.presentation.widget.card.currentworkoutplan.model

import android.database.Cursor
import android.provider.BaseColumns
import velrato.android.common.data.Mapper
import velrato.android.common.data.db.CursorHelper
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.presentation.resource.ResourceRetriever
import velrato.android.virtuagym.presentation.screen.workout.history.model.WorkoutHistoryItem
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

class CurrentWorkoutPlanMapper @Inject constructor() : Mapper(), Mapper.CursorMapper {

    /**
     * This is field-injected, so it must be set before map runs, because the name fallback depends
     * on it.
     */
    @Inject lateinit var resourceRetriever: ResourceRetriever

    override fun map(cursor: Cursor): Any? {
        return CursorHelper.run {
            WorkoutHistoryItem(getLong(cursor, BaseColumns._ID),
                    getLong(cursor, "plan_inst_id"),
                    Timestamp.getFromUnix(getLong(cursor, "start_date")),
                    Timestamp.getFromUnix(getLong(cursor, "end_date")),
                    getString(cursor, "name").let {
                        // Both null and "" fall back to the default label.
                        if (it.isNullOrEmpty()) {
                            resourceRetriever.getString(R.string.workout)
                        } else {
                            it
                        }
                    },
                    getString(cursor, "thumbnail"),
                    0,
                    0
            )
        }
    }
}
