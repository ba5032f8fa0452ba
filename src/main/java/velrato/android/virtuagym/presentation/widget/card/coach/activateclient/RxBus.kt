package velrato.android.virtuagym.presentation.widget.card.coach.activateclient

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import javax.inject.Inject

/** Subscribes to a bus's events on the main thread, for views that react to them. */
class RxBus @Inject constructor() {

    /**
     * onNext always runs on the main thread, whatever thread emits; the caller must unsubscribe
     * the returned Subscription.
     */
    fun <T> subscribe(observable: Observable<T>, onNext: (T) -> Unit): Subscription =
        observable.observeOn(AndroidSchedulers.mainThread()).subscribe { onNext(it) }
}
