package velrato.android.common.extensions

import rx.Observable
import rx.Single
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

fun <T> Observable<T>.subscribeOnNext(onNext: (T) -> Unit): Subscription = subscribe { onNext(it) }

/** Does the work on the io scheduler and hands the results to the main thread. */
fun <T> Observable<T>.applySchedulers(): Observable<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T> Single<T>.applySchedulers(): Single<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/** Runs the Single for its side effects; its value and errors are not used. */
fun <T> Single<T>.subscribeWithoutCallbacks(): Subscription = subscribe({ }, { })

/** One Observable with the items of all of these, as they come. */
fun <T> List<Observable<out T>>.mergeAll(): Observable<T> = Observable.merge(this)
