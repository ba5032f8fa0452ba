package velrato.android.virtuagym.presentation.screen.challenge.overview.model

import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import velrato.android.common.domain.UserDetails
import velrato.android.virtuagym.data.challenge.ChallengeRepository
import velrato.android.virtuagym.domain.model.challenge.Challenge
import javax.inject.Inject

/** Reads the overview's challenges from the local database in the background; answers on the main thread. */
class ChallengeOverviewRetrieveInteractor @Inject constructor(
    private val repository: ChallengeRepository,
    private val userDetails: UserDetails
) {

    /** Every challenge the user takes part in. */
    fun fetchJoinedChallenges(): Single<List<ChallengeItem>> =
        load { repository.find(userDetails.getUserId(), "", joined = true) }

    /**
     * Page [page] (from 1) of [PAGE_SIZE]: without a [searchQuery] the challenges the user has not joined
     * (the joined ones come from [fetchJoinedChallenges]), with one every challenge whose title holds it.
     */
    fun fetchChallenges(searchQuery: String, page: Int): Single<List<ChallengeItem>> =
        load {
            // The page starts at 1: page 1 gives offset 0 and page 3 gives offset 40. A null
            // joined filters on neither joined nor not joined.
            repository.find(userDetails.getUserId(), searchQuery, joined = if (searchQuery.isEmpty()) false else null,
                limit = PAGE_SIZE, offset = (page - 1) * PAGE_SIZE)
        }

    /**
     * The query only runs on subscribe, on the io scheduler. A thrown exception reaches the
     * subscriber as an error.
     */
    private fun load(query: () -> List<Challenge>): Single<List<ChallengeItem>> =
        Single.fromCallable { query().map { ChallengeItem(it) } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    companion object {
        const val PAGE_SIZE = 20
    }
}
