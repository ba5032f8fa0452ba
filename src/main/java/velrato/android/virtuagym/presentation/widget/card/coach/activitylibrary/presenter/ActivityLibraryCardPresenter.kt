package velrato.android.virtuagym.presentation.widget.card.coach.activitylibrary.presenter

import velrato.android.activity_core.domain.model.activityeditabledata.ActivityFlowConfig
import velrato.android.virtuagym.presentation.navigation.Navigator
import javax.inject.Inject

/** Opens the club's activity library from the coach's card. */
class ActivityLibraryCardPresenter @Inject constructor(private val navigator: Navigator) {

    /**
     * Set only through attachView; this presenter never reads it.
     */
    var view: View? = null
        private set

    fun attachView(view: View) {
        this.view = view
    }

    /** The library is browsed for no day and with no search typed yet. */
    fun onCardClicked() {
        navigator.startActivityFlow(ActivityFlowConfig(), null)
    }

    /**
     * A marker; the presenter makes no calls on the view.
     */
    interface View
}
