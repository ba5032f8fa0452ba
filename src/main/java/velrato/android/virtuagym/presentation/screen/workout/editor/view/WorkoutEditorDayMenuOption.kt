/*
 * Actions offered in the editor's day menu, each carrying the string resource for its label;
 * showDayMenu takes a list of them.
 */
package velrato.android.virtuagym.presentation.screen.workout.editor.view

import androidx.annotation.StringRes
import velrato.android.virtuagym.pro.base54.R

/** The actions of the editor's day menu. */
enum class WorkoutEditorDayMenuOption(@StringRes val nameResId: Int) {
    ADD(R.string.workout_editor_add_day),
    COPY(R.string.workout_editor_copy_day),
    MOVE(R.string.workout_editor_move_day),
    DELETE(R.string.workout_editor_delete_day)
}
