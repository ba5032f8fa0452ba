/*
 * The club page of the registration card. Its next button goes through
 * RegisterCoachBasicInfoPresenter, which checks both fields, marks the blank ones with an error
 * and, only when both are filled in, asks the host activity to move the card on to the survey. The
 * field values are read from the layout on each call.
 */
package velrato.android.virtuagym.presentation.screen.coach.welcome.registercoach.basicInfo.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import velrato.android.common.extensions.onClick
import velrato.android.virtuagym.presentation.screen.coach.register.main.presenter.CoachOnboardingPresenter
import velrato.android.virtuagym.presentation.screen.coach.welcome.registercoach.basicInfo.presenter.RegisterCoachBasicInfoPresenter
import velrato.android.virtuagym.pro.base54.R

/** The registration card's first page: the coach's club. */
class RegisterCoachBasicInfoFragment : Fragment(), RegisterCoachBasicInfoPresenter.View {

    private val presenter = RegisterCoachBasicInfoPresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_register_coach_basic_info, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.basic_info_next_button).onClick { presenter.onNextClicked() }
    }

    /**
     * Read from the field on every call, so the presenter and the registration both see the
     * current text.
     */
    override fun getClubName(): String = requireView().findViewById<EditText>(R.id.club_name_input).text.toString()

    override fun getCity(): String = requireView().findViewById<EditText>(R.id.club_city_input).text.toString()

    /**
     * Each field gets its error or loses it, so a field filled in since the last try no longer
     * shows one.
     */
    override fun showMissingInfo(clubNameMissing: Boolean, cityMissing: Boolean) {
        requireView().findViewById<EditText>(R.id.club_name_input).error = if (clubNameMissing) getString(R.string.coach_club_name_missing) else null
        requireView().findViewById<EditText>(R.id.club_city_input).error = if (cityMissing) getString(R.string.coach_club_city_missing) else null
    }

    /**
     * The host activity must implement CoachOnboardingPresenter.View; going to its next page
     * brings the card to the survey.
     */
    override fun showSurvey() {
        (requireActivity() as CoachOnboardingPresenter.View).goToNextPage()
    }
}
