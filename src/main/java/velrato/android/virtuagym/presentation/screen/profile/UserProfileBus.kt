package velrato.android.virtuagym.presentation.screen.profile

import android.graphics.Bitmap
import rx.Observable
import rx.Subscription
import rx.subjects.PublishSubject
import javax.inject.Inject
import javax.inject.Singleton

/** Tells the profile headers of a new profile picture the user picked. */
@Singleton
class UserProfileBus @Inject constructor() {

    /**
     * The caller owns the returned subscription and has to unsubscribe it.
     */
    fun subscribe(observable: Observable<Bitmap>, onNext: (Bitmap) -> Unit): Subscription = observable.subscribe(onNext)

    /**
     * Static and shared by all instances. A picture reaches only those subscribed when it is
     * emitted.
     */
    companion object {
        /** Every profile picture the user picks. */
        @JvmField
        val sNewProfileImagePickedObservable: PublishSubject<Bitmap> = PublishSubject.create()
    }
}
