package velrato.android.virtuagym.presentation.screen.coach.register.main.presenter

import velrato.android.virtuagym.presentation.screen.coach.register.main.view.CoachOnboardingActivity.OnboardingSteps
import javax.inject.Inject

/**
 * The coach app's welcome: the explainer pages, then the registration card (club info, then the
 * survey). Back goes a step back; from the card's first page it closes the card, from the first
 * explainer page it leaves.
 */
class CoachOnboardingPresenter @Inject constructor() {

    private lateinit var view: View

    /** Whether the registration card is shown (set once it has come in). */
    var registrationViewShown = false

    /** The explainer page on the left of the one sliding in (the shown page while none moves). */
    var currentPageIndex = 0

    /**
     * The explainer always starts on its first step, whatever page the pager kept.
     */
    fun onViewAttached(view: View) {
        this.view = view
        view.animateInstructionsIn()
        view.showPhoneIn()
        view.setExplainerStep(0)
    }

    /**
     * On the last explainer page Next does not page on: the phone goes and the registration card
     * comes in.
     */
    fun onNextClicked() {
        val page = view.getCurrentPage()
        if (page < view.getLastPageIndex()) {
            view.setCurrentPage(page + 1)
        } else {
            view.hidePhone()
            view.showCoachRegistrationView()
        }
    }

    fun onBackPressed() {
        when {
            // This branch must stay ahead of the next one. On the survey, back returns to the club
            // info page. Only from club info does it close the card.
            registrationViewShown && view.getOnboardingStep() == OnboardingSteps.SURVEY -> view.goToPreviousPage()
            registrationViewShown -> {
                registrationViewShown = false
                view.hideRegisterCardQuietly()
                view.showPhoneIn()
                // The explainer step is taken again from the page the pager still shows, so the
                // phone matches it.
                view.setExplainerStep(view.getCurrentPage())
            }
            view.getCurrentPage() > 0 -> view.setCurrentPage(view.getCurrentPage() - 1)
            else -> view.hideRegisterCard()
        }
    }

    /** Shows the phone of the explainer step and the button's text for it. */
    fun updateView() {
        // Steps declared ahead of EXPLAINER_1 give a negative page and leave the phones and button
        // as they are.
        val page = view.getOnboardingStep().ordinal - OnboardingSteps.EXPLAINER_1.ordinal
        if (page < 0) return
        // Only the current step's phone is opaque; all others are hidden by alpha 0.
        for (index in 0 until view.getPageCount()) view.setPhoneAlpha(index, if (index == page) 1f else 0f)
        // Only the last explainer page gets the "get started" text.
        if (page == view.getLastPageIndex()) view.setGetStartedButtonText() else view.setNextButtonText()
    }

    /** The welcome has no work of its own running while it is in the background. */
    fun startRx() {}

    fun stopRx() {}

    interface View {
        fun animateInstructionsIn()
        fun showPhoneIn()
        fun hidePhone()
        fun showCoachRegistrationView()
        fun hideRegisterCard()
        fun hideRegisterCardQuietly()
        fun getCurrentPage(): Int
        fun setCurrentPage(index: Int)
        fun getPageCount(): Int
        fun getLastPageIndex(): Int
        fun goToNextPage()
        fun goToPreviousPage()
        fun getOnboardingStep(): OnboardingSteps
        fun setExplainerStep(index: Int)
        fun setPhoneAlpha(index: Int, alpha: Float)
        fun setNextButtonText()
        fun setGetStartedButtonText()
    }
}
