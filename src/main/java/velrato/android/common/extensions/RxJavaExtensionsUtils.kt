package velrato.android.common.extensions

import rx.Observable
import rx.Subscription
import velrato.android.logging.Logger

/** Rx helpers called in Java style. */
object RxJavaExtensionsUtils {

    /** Hands each result to [onResult]; an error is logged. */
    @JvmStatic
    fun <T> subscribeOnResult(observable: Observable<T>, onResult: (T) -> Unit): Subscription =
        observable.subscribe({ onResult(it) }, { Logger.error(it) })
}
