/*
 * The survey page of the registration card. Tapping its button passes through
 * RegisterCoachSurveyPresenter, which either shows the missing-answer message or hands back to the
 * hosting onboarding activity to register the coach. The answer is read straight from the radio
 * group each time it is asked for.
 */
package velrato.android.virtuagym.presentation.screen.coach.register.survey.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import velrato.android.common.extensions.onClick
import velrato.android.common.extensions.visible
import velrato.android.virtuagym.presentation.screen.coach.register.main.view.CoachOnboardingActivity
import velrato.android.virtuagym.presentation.screen.coach.register.survey.presenter.RegisterCoachSurveyPresenter
import velrato.android.virtuagym.pro.base54.R

/** The registration card's business survey and the button that registers the coach. */
class RegisterCoachSurveyFragment : Fragment(), RegisterCoachSurveyPresenter.View {

    /**
     * The presenter gets the fragment itself as its view, so each of its calls lands back here.
     */
    private val presenter = RegisterCoachSurveyPresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_register_coach_survey, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.survey_register_button).onClick { presenter.onRegisterClicked() }
    }

    override fun getClientCount(): String {
        val group = requireView().findViewById<RadioGroup>(R.id.client_count_answers)
        // With nothing checked, the id is -1 and no button is found, so this gives "", which the
        // presenter treats as a missing answer.
        return group.findViewById<RadioButton>(group.checkedRadioButtonId)?.text?.toString() ?: ""
    }

    override fun showAnswerMissing() {
        // The message is only made visible here; nothing here hides it again.
        requireView().findViewById<TextView>(R.id.survey_answer_missing).visible()
    }

    /**
     * The host must be CoachOnboardingActivity. Its registration presenter reads this answer back
     * through the survey view.
     */
    override fun register() {
        (requireActivity() as CoachOnboardingActivity).registerCoachPresenter.register()
    }
}
