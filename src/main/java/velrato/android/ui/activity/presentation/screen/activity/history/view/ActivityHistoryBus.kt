package velrato.android.ui.activity.presentation.screen.activity.history.view

import rx.Observable
import rx.Subscription
import rx.functions.Action1
import rx.subjects.PublishSubject
import javax.inject.Inject

/** Clicks on the history's graph cards and list rows, by adapter position, for the screen to select them on both. */
class ActivityHistoryBus @Inject constructor() {

    fun <T> subscribe(event: Observable<T>, action: Action1<T>): Subscription = event.subscribe(action)

    companion object {
        // The subjects live in the companion, so every instance and screen shares them, and
        // subscribers get clicks from any history adapter.
        val onGraphItemClicked: PublishSubject<Int> = PublishSubject.create()
        val onListItemClicked: PublishSubject<Int> = PublishSubject.create()
    }
}
