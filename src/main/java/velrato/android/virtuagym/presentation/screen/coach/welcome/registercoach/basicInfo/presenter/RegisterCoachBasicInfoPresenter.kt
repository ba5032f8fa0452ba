package velrato.android.virtuagym.presentation.screen.coach.welcome.registercoach.basicInfo.presenter

/** The registration card's first page: the club's name and city, both needed before the survey. */
class RegisterCoachBasicInfoPresenter(private val view: View) {

    fun onNextClicked() {
        // Whitespace alone counts as missing.
        val nameMissing = view.getClubName().isBlank()
        val cityMissing = view.getCity().isBlank()
        // Both flags are always sent, so a field filled in since the last try loses its error
        // mark.
        view.showMissingInfo(nameMissing, cityMissing)
        if (!nameMissing && !cityMissing) view.showSurvey()
    }

    interface View {
        fun getClubName(): String
        fun getCity(): String
        fun showMissingInfo(clubNameMissing: Boolean, cityMissing: Boolean)
        fun showSurvey()
    }
}
