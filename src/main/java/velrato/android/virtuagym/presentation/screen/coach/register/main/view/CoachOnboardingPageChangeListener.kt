package velrato.android.virtuagym.presentation.screen.coach.register.main.view

import androidx.viewpager.widget.ViewPager

/** Follows the explainer pager: the page the transformer reads while pages move, and the selected step. */
class CoachOnboardingPageChangeListener(private val activity: CoachOnboardingActivity) : ViewPager.OnPageChangeListener {

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // While pages move, position is the page on the left of the one sliding in, stored on
        // every scroll callback.
        activity.presenter.currentPageIndex = position
    }

    override fun onPageSelected(position: Int) {
        // Only a settled selection changes the explainer step.
        activity.setExplainerStep(position)
    }

    override fun onPageScrollStateChanged(state: Int) {}
}
