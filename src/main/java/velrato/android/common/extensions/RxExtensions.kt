package velrato.android.common.extensions

import rx.Observable
import rx.Subscription

fun <T> Observable<T>.subscribeOnNext(onNext: (T) -> Unit): Subscription = subscribe { onNext(it) }
