package velrato.android.common.extensions

import rx.Completable
import rx.Observable
import rx.Single
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

fun <T> Observable<T>.subscribeOnNext(onNext: (T) -> Unit): Subscription = subscribe { onNext(it) }

/** Does the work on the io scheduler and hands the results to the main thread. */
fun <T> Observable<T>.applySchedulers(): Observable<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/** One Single of all the results, in the order of the list, once every Single has succeeded. */
@Suppress("UNCHECKED_CAST")
fun <T> List<Single<T>>.combineToList(): Single<List<T>> = Single.zip(this) { results -> results.map { it as T } }

fun Completable.subscribeWithCallbacks(onCompleted: () -> Unit, onError: (Throwable) -> Unit): Subscription =
    subscribe({ onCompleted() }, { onError(it) })
