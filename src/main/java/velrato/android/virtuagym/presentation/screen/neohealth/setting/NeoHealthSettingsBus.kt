/*
 * Relays values through four process-wide PublishSubjects, one per dialog. Every bus instance
 * shares them because they live in the companion object.
 */
package velrato.android.virtuagym.presentation.screen.neohealth.setting

import rx.Subscription
import rx.functions.Action1
import rx.subjects.PublishSubject
import javax.inject.Inject

/** Carries the values confirmed in the NeoHealth settings dialogs to whoever listens for them. */
class NeoHealthSettingsBus @Inject constructor() {

    /**
     * Listeners get only values sent after they subscribe. Keep the returned Subscription to stop
     * listening.
     */
    fun addListenerForEvent(observable: PublishSubject<Any>, callback: Action1<Any>): Subscription = observable.subscribe(callback)

    fun onEvent(observable: PublishSubject<Any>, value: Any) {
        // Delivered synchronously, on the caller's thread, to the current subscribers.
        observable.onNext(value)
    }

    companion object {
        val onEditGenderOkClickedObservable: PublishSubject<Any> = PublishSubject.create()
        val onEditBirthdayOkClickedObservable: PublishSubject<Any> = PublishSubject.create()
        val onEditHeightOkClickedObservable: PublishSubject<Any> = PublishSubject.create()
        val onEditActivityLevelOkClickedObservable: PublishSubject<Any> = PublishSubject.create()
    }
}
