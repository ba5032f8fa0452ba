package coachbus

import callbacks.PresenterCallback
import rx.Subscription
import rx.subjects.PublishSubject
import javax.inject.Inject
import javax.inject.Singleton

/** Tells every listener when the user connected with or disconnected from a coach (by the coach's id). */
@Singleton
class CoachBus @Inject constructor() {

    /**
     * These are PublishSubjects: a subscriber gets only events posted after it subscribed, and
     * nothing is replayed.
     */
    private val connected = PublishSubject.create<Long>()
    private val disconnected = PublishSubject.create<Long>()

    fun postCoachConnected(coachId: Long) = connected.onNext(coachId)

    fun postCoachDisconnected(coachId: Long) = disconnected.onNext(coachId)

    /**
     * The subject holds the callback until the returned Subscription is unsubscribed.
     */
    fun subscribeToCoachConnected(callback: PresenterCallback): Subscription = connected.subscribe(callback)

    fun subscribeToCoachDisconnected(callback: PresenterCallback): Subscription = disconnected.subscribe(callback)
}
