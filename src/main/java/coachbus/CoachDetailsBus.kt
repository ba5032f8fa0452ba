package coachbus

import rx.Subscription
import rx.subjects.BehaviorSubject
import velrato.android.coaching.domain.model.coachprofile.CoachProfile
import velrato.android.common.data.Gender
import javax.inject.Inject
import javax.inject.Singleton

/** Hands the coach whose profile is open to the cards that show parts of it; late subscribers get the current one. */
@Singleton
class CoachDetailsBus @Inject constructor() {

    /**
     * A BehaviorSubject hands the latest coach to each new subscriber. Before the first post,
     * subscribers get nothing.
     */
    private val details = BehaviorSubject.create<CoachProfile>()

    fun post(coach: CoachProfile) {
        details.onNext(coach)
    }

    fun subscribe(listener: CoachDetailsBusListener): Subscription = details.subscribe(listener)

    /**
     * A coach without a picture id is skipped, so onNext never gets null.
     */
    fun onReceiveProfilePictureUrl(onNext: (String) -> Unit): Subscription =
        details.filter { it.pictureId != null }.map { it.pictureId!! }.subscribe { onNext(it) }

    /**
     * A coach without a gender is skipped in the same way.
     */
    fun onReceiveGender(onNext: (Gender) -> Unit): Subscription =
        details.filter { it.gender != null }.map { it.gender!! }.subscribe { onNext(it) }
}
