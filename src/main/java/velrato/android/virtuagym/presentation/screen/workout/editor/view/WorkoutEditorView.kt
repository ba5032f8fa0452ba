/*
 * The screen side of the workout editor: the presenter reads the form through the getters and
 * pushes state back through the setters and the show and hide calls. Goal, level, day and privacy
 * are exchanged as positions, not values. Lists come in through setDays, setActivities and
 * setWorkoutImages. The dialog and menu calls return nothing, so choices made in them must reach
 * the presenter some other way.
 */
package velrato.android.virtuagym.presentation.screen.workout.editor.view

import velrato.android.common.domain.model.goal.Goal
import velrato.android.common.presentation.adapter.ListItem
import velrato.android.virtuagym.presentation.screen.workout.editor.model.WorkoutEditorConstructionParameters
import velrato.android.virtuagym.presentation.screen.workout.editor.model.WorkoutEditorImageItem

/** The workout editor screen, as its presenter drives it. */
interface WorkoutEditorView {
    val openingMessageResId: Int
    val isNewWorkout: Boolean
    fun getConstructionParameters(): WorkoutEditorConstructionParameters
    fun getDescription(): String
    fun getName(): String
    fun setName(name: String)
    fun setDescription(description: String)
    fun setTitle(title: String)
    fun scrollToLastDay()
    fun scrollToDay(position: Int)
    fun notifyActivityMoved(fromPosition: Int, toPosition: Int)
    fun setDaysLabel(label: String)
    fun getGoalPosition(): Int
    fun setGoalPosition(position: Int)
    fun setGoalOptions(goals: List<Goal>)
    fun getLevelPosition(): Int
    fun setLevelPosition(level: Int)
    fun getDayPosition(): Int
    fun setDayPosition(day: Int)
    fun getPrivacyPosition(): Int
    fun setPrivacyPosition(position: Int)
    fun showPrivacyHolder()
    fun showDayMenu(menuOptions: List<WorkoutEditorDayMenuOption>)
    fun showImagePickOptions()
    fun showDeleteWorkoutDialog()
    fun showCopyActivitiesOptionsDialog(amountOfDays: Int)
    fun showMoveActivitiesOptionsDialog(amountOfDays: Int)
    fun showSnackbar(id: Int)
    fun setDays(days: List<ListItem>)
    fun showNoContent()
    fun hideNoContent()
    fun showActivityList()
    fun hideActivityList()
    fun setActivities(activities: List<ListItem>)
    /**
     * Together with notifyActivityMoved, this tells the view that the activity list changed after
     * setActivities, without handing over a new list.
     */
    fun notifyActivitiesChanged()
    fun showLoadingDialog()
    fun hideLoadingDialog()
    fun setWorkoutImages(activityImages: List<WorkoutEditorImageItem>)
    fun hideLoader()
    fun finishWithResult()
    fun onWorkoutDeleted()
    /** Shows (or refreshes) the action mode over the selected activities. */
    fun showModifyMode(linkVisible: Boolean, unlinkVisible: Boolean)
    fun hideModifyMode()
}
