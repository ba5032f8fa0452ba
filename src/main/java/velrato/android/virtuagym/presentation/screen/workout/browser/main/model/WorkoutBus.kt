package velrato.android.virtuagym.presentation.screen.workout.browser.main.model

import rx.subjects.PublishSubject
import velrato.android.virtuagym.presentation.adapter.workoutcompact.model.WorkoutPreviewListItem

/** Taps in the workout lists, heard by the screen in front. */
object WorkoutBus {
    /**
     * These subjects are process-wide. A subscriber hears only the taps made after it subscribes.
     */
    val sOnWorkoutListItemClicked: PublishSubject<WorkoutPreviewListItem> = PublishSubject.create()
    val sOnCreateWorkoutClicked: PublishSubject<Unit> = PublishSubject.create()
}
