package velrato.android.common.domain.sync.worker

import rx.schedulers.Schedulers
import velrato.android.virtuagym.data.sync.SyncApi
import javax.inject.Inject

/** Runs syncs with the server in the background, one at a time; a type already waiting is not queued twice. */
class SyncWorkerManager @Inject constructor(private val syncApi: SyncApi) {

    fun createAndEnqueueOneTimeWork(type: String) {
        synchronized(queued) {
            if (!queued.add(type)) return
        }
        worker.schedule {
            synchronized(queued) { queued.remove(type) }
            try {
                syncApi.sync(type)
            } catch (e: Exception) {
                // A failed sync is run again with the next request of its type.
            }
        }
    }

    private companion object {
        val queued = mutableSetOf<String>()
        val worker = Schedulers.io().createWorker()
    }
}
