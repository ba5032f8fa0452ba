package velrato.android.virtuagym.presentation.screen.coach.register.survey.presenter

/** The registration card's survey: how many clients the coach has; an answer is needed to register. */
class RegisterCoachSurveyPresenter(private val view: View) {

    fun onRegisterClicked() {
        // With no picked answer the register request is never made.
        if (view.getClientCount().isEmpty()) view.showAnswerMissing() else view.register()
    }

    interface View {
        /** The picked answer, empty while none is picked. */
        fun getClientCount(): String
        fun showAnswerMissing()
        fun register()
    }
}
