package velrato.android.common.domain.sync.worker

import rx.Completable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.AsyncSubject
import velrato.android.virtuagym.data.sync.SyncApi
import javax.inject.Inject

/** Runs syncs with the server in the background, one at a time; a type already waiting is not queued twice. */
class SyncWorkerManager @Inject constructor(private val syncApi: SyncApi) {

    /** Queues a sync of [type]; the answer completes on the main thread once it has run, or fails with its error. */
    fun createAndEnqueueOneTimeWork(type: String): Completable {
        // Declared outside the lock so the scheduled work below can see the subject created inside
        // it.
        val done: AsyncSubject<Unit>
        synchronized(queued) {
            // A type already waiting shares the waiting run's subject; the AsyncSubject replays
            // its end to late subscribers.
            queued[type]?.let { return it.toCompletable().observeOn(AndroidSchedulers.mainThread()) }
            done = AsyncSubject.create()
            queued[type] = done
        }
        // Every sync runs on this one worker, so syncs run one after another, never at once.
        worker.schedule {
            // Removed when the run starts, so a request for the same type during the sync queues
            // one more run after it.
            synchronized(queued) { queued.remove(type) }
            try {
                syncApi.sync(type)
                done.onNext(Unit)
                done.onCompleted()
            } catch (e: Exception) {
                // A failed sync is run again with the next request of its type.
                done.onError(e)
            }
        }
        // Subscribing does not start the sync; it is queued already, and the caller only hears its
        // end.
        return done.toCompletable().observeOn(AndroidSchedulers.mainThread())
    }

    private companion object {
        /**
         * Shared across instances, so the one-per-type rule holds however many managers are
         * injected.
         */
        val queued = mutableMapOf<String, AsyncSubject<Unit>>()
        /**
         * One worker for the app's lifetime; it is never unsubscribed.
         */
        val worker = Schedulers.io().createWorker()
    }
}
