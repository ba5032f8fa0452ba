package velrato.android.common.extensions

import rx.Completable
import rx.Observable
import rx.Single
import rx.subscriptions.CompositeSubscription
import velrato.android.logging.Logger
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * No error handler: an error reaches RxJava's OnErrorNotImplementedException.
 */
fun <T> Observable<T>.subscribeOnNext(onNext: (T) -> Unit): Subscription = subscribe { onNext(it) }

/** Does the work on the io scheduler and hands the results to the main thread. */
fun <T> Observable<T>.applySchedulers(): Observable<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/** Does the work on the io scheduler and hands the result to the main thread. */
fun <T> Single<T>.applySchedulers(): Single<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/** Runs the work (on the calling thread) and hands its result to [onSuccess]; ends with [subscriptions]. Errors are logged. */
fun <T> Single<T>.subscribeOnSuccess(subscriptions: CompositeSubscription, onSuccess: (T) -> Unit) {
    // Added to [subscriptions], so clearing them cancels the work and its callback.
    subscriptions.add(subscribe({ onSuccess(it) }, { Logger.log("Failed: ${it.message}") }))
}

/** Runs the work, ignoring its result and errors. */
fun <T> Single<T>.subscribeQuietly(): Subscription = subscribe({}, {})

/** Runs the work, ending with [subscriptions]; errors are logged. */
fun Completable.subscribeSafely(subscriptions: CompositeSubscription) {
    // The empty success handler means only a failure leaves a trace, in the log.
    subscriptions.add(subscribe({}, { Logger.log("Failed: ${it.message}") }))
}

/** One Single of all the results, in the order of the list, once every Single has succeeded. */
@Suppress("UNCHECKED_CAST")
fun <T> List<Single<T>>.combineToList(): Single<List<T>> = Single.zip(this) { results -> results.map { it as T } }

/**
 * The caller keeps the returned Subscription to cancel it.
 */
fun Completable.subscribeWithCallbacks(onCompleted: () -> Unit, onError: (Throwable) -> Unit): Subscription =
    subscribe({ onCompleted() }, { onError(it) })

/** One Observable with the items of all of these, as they come. */
fun <T> List<Observable<out T>>.mergeAll(): Observable<T> = Observable.merge(this)
