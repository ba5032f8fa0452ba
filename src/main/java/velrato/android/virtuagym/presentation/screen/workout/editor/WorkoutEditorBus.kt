/*
 * Carries day-tab and add-day taps from list items to whoever subscribes. The subjects live in the
 * companion object, so every bus instance shares them. subscribe attaches a plain lambda as onNext
 * only.
 */
package velrato.android.virtuagym.presentation.screen.workout.editor

import rx.Observable
import rx.Subscription
import rx.subjects.PublishSubject
import velrato.android.virtuagym.presentation.screen.workout.editor.model.WorkoutEditorDayItem
import javax.inject.Inject

/** Taps on the editor's day tabs. */
class WorkoutEditorBus @Inject constructor() {

    fun <T> subscribe(observable: Observable<T>, onNext: (T) -> Unit): Subscription = observable.subscribe { onNext(it) }

    companion object {
        val dayItemClickedObservable: PublishSubject<WorkoutEditorDayItem> = PublishSubject.create()
        val addDayItemClickedObservable: PublishSubject<Unit> = PublishSubject.create()
    }
}
