package velrato.android.virtuagym.presentation.screen.coach.home.library.presenter

import android.content.Intent
import velrato.android.activity_core.domain.db.activitydefinition.ActivityDefinitionRepository
import javax.inject.Inject

/** The coach's exercise library, and the outcome of the flows started from it. */
class LibraryListPresenter @Inject constructor(private val definitionRepository: ActivityDefinitionRepository) {

    lateinit var view: View

    fun onViewCreated(view: View) {
        // Set before showLibrary, which reads it.
        this.view = view
        showLibrary()
    }

    /** A workout was assigned to [userCount] clients. */
    fun showAssignedUsersToast(userCount: Int) {
        view.showAssignedUsersMessage(userCount)
    }

    /** The activity browser may have added exercises to the library: it is read again. */
    fun onActivityBrowserResult(resultCode: Int, data: Intent) {
        // Neither the result code nor the data is read; the library is reloaded in any case.
        showLibrary()
    }

    private fun showLibrary() {
        // Reads the repository on the calling thread.
        view.showExercises(definitionRepository.getNames())
    }

    interface View {
        fun showExercises(names: List<String>)
        fun showAssignedUsersMessage(userCount: Int)
    }
}
