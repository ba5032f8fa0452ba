package velrato.android.virtuagym.presentation.screen.diary.detail

import rx.Observable
import rx.Subscription
import rx.functions.Action1
import rx.subjects.PublishSubject
import velrato.android.common.data.unit.Timestamp
import javax.inject.Inject

/** Requests between the diary's screens: scroll a day's training to its end (the day it was added to). */
class ActivityDiaryDayBus @Inject constructor() {

    /**
     * The caller owns the returned subscription and must unsubscribe it.
     */
    fun <T> register(observable: Observable<T>, action: Action1<T>): Subscription = observable.subscribe(action)

    companion object {
        // Held in the companion, so every instance shares one stream. A request sent while nobody
        // subscribes is lost.
        private val requestToScrollToBottom = PublishSubject.create<Timestamp>()

        val requestToScrollToBottomObservable: Observable<Timestamp> = requestToScrollToBottom

        fun requestToScrollToBottom(day: Timestamp) = requestToScrollToBottom.onNext(day)
    }
}
