/*
 * Runs the coach sign-up screen, which holds two pagers: a welcome pager of text pages over fading
 * phone images and sliding dot indicators, and a registration card with two fragments whose paging
 * is disabled so that only the presenters move it. CoachOnboardingPresenter and
 * RegisterNewCoachPresenter drive the screen through the View callbacks this activity implements,
 * and they read state back through getters such as getOnboardingStep and getCurrentPage. Every
 * change to onboardingStep is followed by presenter.updateView(). Delayed animations run as
 * one-shot Rx timers kept in subscriptions, which onPause clears.
 */
package velrato.android.virtuagym.presentation.screen.coach.register.main.view

import android.app.Dialog
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import velrato.android.common.domain.branding.AccentColor
import velrato.android.common.domain.conversion.DimensionConverter
import velrato.android.common.extensions.applySchedulers
import velrato.android.common.extensions.invisible
import velrato.android.common.extensions.subscribeOnNext
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.base.BaseActivity
import velrato.android.common.presentation.widget.button.BrandAwareRaisedButton
import velrato.android.common.presentation.widget.dialog.DialogFactory
import velrato.android.common.presentation.widget.dialog.base.OkCancelDialog
import velrato.android.common.presentation.widget.dialog.loading.LoadingDialog
import velrato.android.common.presentation.widget.tab.TabPagerAdapter
import velrato.android.common.presentation.widget.viewpager.DisableableViewPager
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.screen.coach.register.main.presenter.CoachOnboardingPresenter
import velrato.android.virtuagym.presentation.screen.coach.register.main.presenter.RegisterNewCoachPresenter
import velrato.android.virtuagym.presentation.screen.coach.register.survey.presenter.RegisterCoachSurveyPresenter
import velrato.android.virtuagym.presentation.screen.coach.register.survey.view.RegisterCoachSurveyFragment
import velrato.android.virtuagym.presentation.screen.coach.welcome.registercoach.basicInfo.presenter.RegisterCoachBasicInfoPresenter
import velrato.android.virtuagym.presentation.screen.coach.welcome.registercoach.basicInfo.view.RegisterCoachBasicInfoFragment
import velrato.android.virtuagym.pro.base54.R
import rx.Observable
import rx.Subscription
import rx.subscriptions.CompositeSubscription
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class CoachOnboardingActivity : BaseActivity(), CoachOnboardingPresenter.View, RegisterNewCoachPresenter.View {

    /**
     * CLUB_INFO and SURVEY follow the registration pager's position (page 0 or any later page),
     * and the EXPLAINER values follow the welcome page index passed to setExplainerStep.
     */
    enum class OnboardingSteps {
        CLUB_INFO, SURVEY, EXPLAINER_1, EXPLAINER_2, EXPLAINER_3, EXPLAINER_4
    }

    lateinit var registerCoachPager: DisableableViewPager
    var pagerAdapter: ScreenSlidePagerAdapter? = null
    /**
     * phoneViews and indicatorViews are parallel lists, so index i holds the phone image and the
     * dot for welcome page i; both only grow, in setupIndicators.
     */
    var phoneViews = mutableListOf<View>()
    var indicatorViews = mutableListOf<View>()

    lateinit var basicInfoFragment: RegisterCoachBasicInfoFragment
    lateinit var businessInfoFragment: RegisterCoachSurveyFragment
    private var loadingDialog: LoadingDialog? = null

    @Inject
    internal lateinit var presenter: CoachOnboardingPresenter

    @Inject
    internal lateinit var registerCoachPresenter: RegisterNewCoachPresenter

    @Inject
    lateinit var dimensionConverter: DimensionConverter

    @Inject
    lateinit var accentColor: AccentColor

    @Inject
    lateinit var dialogFactory: DialogFactory

    /**
     * Holds pending delayed UI actions so that onPause can cancel them before they touch views.
     */
    val subscriptions = CompositeSubscription()

    /**
     * Uses a 150 ms delay before the bottom panel slides in with overshoot, the logo springs up to
     * full scale, the white strip appears at 50 ms and the stars fade in at 450 ms; view animators
     * start on their own without a start() call.
     */
    override fun animateInstructionsIn() {
            val subscription = runFunctionDelayed(150) {
            findViewById<ConstraintLayout>(R.id.bottom_content).visible()
            val bottomAnim: Animation = AnimationUtils.loadAnimation(this, R.anim.coach_slide_bottom_in)
            bottomAnim.interpolator = OvershootInterpolator(2.2f)
            findViewById<ConstraintLayout>(R.id.bottom_content).animation = bottomAnim

            findViewById<ImageView>(R.id.coach_app_logo).animate()
                .setInterpolator(OvershootInterpolator(2.2f))
                .scaleY(1f)
                .scaleX(1f)
                .setDuration(400)
            findViewById<View>(R.id.white_bottom).animate()
                .setStartDelay(50)
                .alpha(1f)
                .setDuration(0)
            findViewById<ImageView>(R.id.welcome_stars).animate()
                .setStartDelay(450)
                .alpha(1f)
                .setDuration(250)
        }
        subscriptions.add(subscription)
    }

    /**
     * interval emits its first tick only after delayMillis, and take(1) stops it there, so the
     * action runs once after the delay; the returned Subscription lets the caller cancel it before
     * it fires.
     */
    fun runFunctionDelayed(delayMillis: Long, action: () -> Unit): Subscription? {
        return Observable.interval(delayMillis, TimeUnit.MILLISECONDS).take(1).applySchedulers().subscribeOnNext { action() }
    }

    override fun showCoachRegistrationView() {
        // registrationViewShown is set only when this delayed block runs, so a pause within the
        // first second cancels it and leaves the flag unset.
        val subscription = runFunctionDelayed(1000) {
            findViewById<ImageView>(R.id.cancel_back_button).setAlpha(1f)
            findViewById<TextView>(R.id.signup_text).setAlpha(1f)

            findViewById<DisableableViewPager>(R.id.register_coach_view_pager).alpha = 1f
            findViewById<DisableableViewPager>(R.id.register_coach_view_pager).clearAnimation()
            val anim = AnimationUtils.loadAnimation(this, R.anim.coach_slide_register_card_in)
            findViewById<DisableableViewPager>(R.id.register_coach_view_pager).animation = anim

            presenter.registrationViewShown = true
        }
        subscriptions.add(subscription)
    }

    var welcomeDrawables = listOf<Drawable>()
    var welcomeTitles: List<String> = mutableListOf<String>()
    var welcomeSubtitles: List<String> = mutableListOf<String>()

    private var onboardingStep: OnboardingSteps = OnboardingSteps.CLUB_INFO

    /**
     * Injection must come before any use of the injected presenters or helpers, and the presenters
     * are attached last, once every view and adapter they may call back into exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coach_onboarding)
        Injector.obtain(this).inject(this)

        // With a transparent status bar, content draws underneath it, so the top margins below are
        // increased by the status bar height.
        setSystemUI(SystemUiDisplayOptions.TRANSPARENT_STATUSBAR_LIGHT_TRANSPARENT_NAV)
        setNavigationBarColor(R.color.white_fifty_percent_alpha, findViewById(R.id.root_view))

        findViewById<ImageView>(R.id.cancel_back_button).setOnClickListener { presenter.onBackPressed() }
        val cancelBackButtonParams = findViewById<ImageView>(R.id.cancel_back_button).layoutParams as ConstraintLayout.LayoutParams
        cancelBackButtonParams.topMargin = cancelBackButtonParams.topMargin + getStatusBarHeight()
        findViewById<ImageView>(R.id.cancel_back_button).layoutParams = cancelBackButtonParams

        registerCoachPager = findViewById(R.id.register_coach_view_pager)
        basicInfoFragment = RegisterCoachBasicInfoFragment()
        businessInfoFragment = RegisterCoachSurveyFragment()

        val registrationPagerAdapter = TabPagerAdapter(supportFragmentManager)
        registrationPagerAdapter.addFragment("BasicInfo", basicInfoFragment)
        registrationPagerAdapter.addFragment("BusinessInfo", businessInfoFragment)

        // A limit of 2 keeps both registration fragments alive while the other page is shown, so
        // input entered on either page is not lost when the pager moves.
        registerCoachPager.offscreenPageLimit = 2
        registerCoachPager.adapter = registrationPagerAdapter
        // Swiping is turned off; the card changes page only through goToNextPage and
        // goToPreviousPage.
        registerCoachPager.setPagingEnabled(false)

        findViewById<DisableableViewPager>(R.id.register_coach_view_pager).pageMargin = resources.getDimension(R.dimen.keyline1).toInt()

        welcomeTitles = resources.getStringArray(R.array.coach_welcome_titles).toList()
        welcomeSubtitles = resources.getStringArray(R.array.coach_welcome_subtitles).toList()

        // Builds four phone images and four dots; getPageCount and the welcome adapter take their
        // size from this call.
        setupIndicators(listOf(
            ContextCompat.getDrawable(this, R.drawable.coach_welcome_phone1),
            ContextCompat.getDrawable(this, R.drawable.coach_welcome_phone2),
            ContextCompat.getDrawable(this, R.drawable.coach_welcome_phone3),
            ContextCompat.getDrawable(this, R.drawable.coach_welcome_phone4)
        ))

        pagerAdapter = ScreenSlidePagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.pager).adapter = pagerAdapter
        findViewById<ViewPager>(R.id.pager).setPageTransformer(true, DepthPageTransformer())
        findViewById<ViewPager>(R.id.pager).addOnPageChangeListener(CoachOnboardingPageChangeListener(this))

        findViewById<BrandAwareRaisedButton>(R.id.onboarding_next_button).text = getString(R.string.next)

        // The phone image sits below the status bar plus one keyline, for the same transparent
        // status bar reason as the back button.
        val offset = resources.getDimension(R.dimen.keyline1) + getStatusBarHeight()
        val relativeLayoutParams = findViewById<RelativeLayout>(R.id.phone_holder).layoutParams as ConstraintLayout.LayoutParams
        relativeLayoutParams.topMargin = relativeLayoutParams.topMargin + offset.toInt()
        findViewById<RelativeLayout>(R.id.phone_holder).layoutParams = relativeLayoutParams

        setupIndicators(welcomeDrawables)

        findViewById<BrandAwareRaisedButton>(R.id.onboarding_next_button).setOnClickListener { presenter.onNextClicked() }

        // The dots start hidden.
        findViewById<RelativeLayout>(R.id.indicator_holder).invisible()

        presenter.onViewAttached(this)
        registerCoachPresenter.onViewAttached(this)
    }

    /**
     * Only the first drawable in a call gets the filled dot and the rest get empty ones, all
     * tinted orange. Every call appends to phoneViews and indicatorViews and adds views to both
     * holders, and the final pass lays out every dot collected so far, not just the new ones.
     */
    fun setupIndicators(drawables: List<Drawable?>) {
        var first = true
        drawables.forEach {
            val phoneView = ImageView(applicationContext)
            phoneView.alpha = 0f
            phoneView.scaleType = ImageView.ScaleType.FIT_START
            phoneView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            phoneView.setImageDrawable(it)

            val indicatorItem = ImageView(applicationContext)
            val indicatorParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            indicatorParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            indicatorItem.layoutParams = indicatorParams
            indicatorItem.setImageDrawable(ContextCompat.getDrawable(this, if (first) R.drawable.filled_indicator else R.drawable.empty_indicator))
            indicatorItem.setColorFilter(ContextCompat.getColor(applicationContext, R.color.orange))

            first = false

            phoneViews.add(phoneView)
            indicatorViews.add(indicatorItem)

            findViewById<RelativeLayout>(R.id.phone_holder).addView(phoneView)
            findViewById<RelativeLayout>(R.id.indicator_holder).addView(indicatorItem)
        }
        indicatorViews.forEachIndexed { index, indicator ->
            positionIndicator(indicator, index, 1f)
        }
    }

    /**
     * The result equals padding × (index − positionOffset − size/2 + 1.5) with padding equal to
     * 17.5 dp. With four dots and offset 1, indexes 0 to 3 land at −1.5, −0.5, 0.5 and 1.5
     * padding, centred on the holder. The page transformer moves positionOffset between 1 and 0 to
     * slide a dot by one slot.
     */
    fun positionIndicator(indicatorView: View, index: Int, positionOffset: Float) {
        val padding = dimensionConverter.dpToPx(17.5f)
        indicatorView.translationX = index * padding - positionOffset * padding - indicatorViews.size * 0.5f * padding + padding * 0.5f + padding
    }

    override fun goToPreviousPage() {
        registerCoachPager.currentItem = registerCoachPager.currentItem - 1
        updateBackButtonIcon()
        updateOnboardingStep()
    }

    override fun goToNextPage() {
        val nextItem = registerCoachPager.currentItem + 1
        // Moves forward only while another child page exists; with both fragments kept attached
        // there are two children, so the last page stays put, yet the icon and step are still
        // refreshed.
        if (nextItem < registerCoachPager.childCount) registerCoachPager.currentItem = nextItem
        updateBackButtonIcon()
        updateOnboardingStep()
    }

    /**
     * Any registration page other than 0 counts as SURVEY, and presenter.updateView() runs on
     * every call so the presenter can react to the new step.
     */
    fun updateOnboardingStep() {
        val currentPage = findViewById<DisableableViewPager>(R.id.register_coach_view_pager).currentItem
        onboardingStep = if (currentPage == 0) OnboardingSteps.CLUB_INFO else OnboardingSteps.SURVEY
        presenter.updateView()
    }

    fun updateBackButtonIcon() {
        val currentPage = findViewById<DisableableViewPager>(R.id.register_coach_view_pager).currentItem
        // The first page shows a close icon because going back from it leaves the flow, and later
        // pages show a back arrow.
        if (currentPage == 0) findViewById<ImageView>(R.id.cancel_back_button).setImageDrawable(resources.getDrawable(R.drawable.ic_clear_white_24dp))
        else findViewById<ImageView>(R.id.cancel_back_button).setImageDrawable(resources.getDrawable(R.drawable.ic_arrow_back_white_24dp))
    }

    override fun setNextButtonText() {
        findViewById<BrandAwareRaisedButton>(R.id.onboarding_next_button).text = getString(R.string.next)
    }

    override fun setGetStartedButtonText() {
        findViewById<BrandAwareRaisedButton>(R.id.onboarding_next_button).text = getString(R.string.get_started)
    }

    override fun setPhoneAlpha(index: Int, alpha: Float) {
        // index must be within phoneViews, which holds four entries after onCreate.
        phoneViews[index].alpha = alpha
    }

    override fun getPageCount() = phoneViews.size

    /**
     * Gives -1 when no phone views exist.
     */
    override fun getLastPageIndex(): Int = phoneViews.size - 1

    override fun setCurrentPage(index: Int) {
        findViewById<ViewPager>(R.id.pager).currentItem = index
    }

    override fun getCurrentPage(): Int {
        return findViewById<ViewPager>(R.id.pager).currentItem
    }

    /**
     * Clears any running animation first so that a slide-out in progress does not fight the new
     * slide-in.
     */
    override fun showPhoneIn() {
        findViewById<RelativeLayout>(R.id.phone_holder).clearAnimation()
        findViewById<RelativeLayout>(R.id.phone_holder).visibility = View.VISIBLE
        val anim = AnimationUtils.loadAnimation(this, R.anim.coach_phone_slide_in)
        anim.interpolator = OvershootInterpolator(0.9f)
        findViewById<RelativeLayout>(R.id.phone_holder).animation = anim
    }

    override fun hidePhone() {
        findViewById<RelativeLayout>(R.id.phone_holder).clearAnimation()
        val anim = AnimationUtils.loadAnimation(this, R.anim.coach_phone_slide_out)
        findViewById<RelativeLayout>(R.id.phone_holder).animation = anim
    }

    /**
     * Once the slide-out ends, the activity finishes with no enter animation and a fade-out exit;
     * the transition must be set right after finish to take effect.
     */
    override fun hideRegisterCard() {
        findViewById<DisableableViewPager>(R.id.register_coach_view_pager).clearAnimation()
        val anim = AnimationUtils.loadAnimation(this, R.anim.coach_slide_register_card_out)
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                hideCancelAndSignupText(this@CoachOnboardingActivity)
                findViewById<DisableableViewPager>(R.id.register_coach_view_pager).visibility = View.GONE
                finish()
                overridePendingTransition(0, R.anim.activity_fade_out)
            }

        })
        findViewById<DisableableViewPager>(R.id.register_coach_view_pager).animation = anim
    }

    /**
     * Same exit animation as hideRegisterCard, but the activity stays open after the card is gone.
     */
    override fun hideRegisterCardQuietly() {
        findViewById<DisableableViewPager>(R.id.register_coach_view_pager).clearAnimation()
        val anim = AnimationUtils.loadAnimation(this, R.anim.coach_slide_register_card_out)
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                hideCancelAndSignupText(this@CoachOnboardingActivity)
                findViewById<DisableableViewPager>(R.id.register_coach_view_pager).visibility = View.GONE
            }

        })
        findViewById<DisableableViewPager>(R.id.register_coach_view_pager).animation = anim
    }

    override fun showAlreadyMemberPrompt() {
        val alreadyMemberMessage = resources.getString(R.string.coach_app_already_virtuagym_member_message)
        val alreadyMemberPrompt = dialogFactory.createPromptDialog(null, alreadyMemberMessage, R.string.action_login)
        // Cancel only closes the dialog, while OK closes it and hands off to the presenter to log
        // in with the existing account.
        alreadyMemberPrompt.listener = object : OkCancelDialog.Listener {
            override fun onCancelClicked(dialog: Dialog?) {
                dialog?.cancel()
            }

            override fun onOkClicked(dialog: Dialog?) {
                dialog?.dismiss()
                registerCoachPresenter.loginWithExistingAccount()
            }
        }
        alreadyMemberPrompt.show()
    }

    override fun showError(serverUserErrorMessage: String?) {
        // A server message is shown as it is; when it is null, the timeout and try-again strings
        // are joined with a space. The format uses only %s, so the locale does not change the
        // output.
        val errorMessage: String = (serverUserErrorMessage ?: String.format(Locale.ENGLISH, "%s %s", resources.getString(R.string.error_server_timeout), resources.getString(R.string.try_again_later)))
        val errorDialog = dialogFactory.createMessageDialog(
            resources.getString(R.string.signuplogin_signup_error),
            errorMessage
        )
        errorDialog.show()
    }

    override fun hideLoading() {
        loadingDialog?.dismiss()
    }

    /**
     * A new dialog is built on each call, and hideLoading dismisses only the latest one; it cannot
     * be cancelled, so the user cannot dismiss it while registration is running.
     */
    override fun showLoading() {
        loadingDialog = LoadingDialog(this, R.string.signuplogin_registering)
        loadingDialog?.setProgressBarBackgroundColor(accentColor.getColor())
        loadingDialog?.setCancelable(false)
        loadingDialog?.show()
    }

    override fun onResume() {
        super.onResume()
        presenter.startRx()
        registerCoachPresenter.startRx()
    }

    /**
     * Stops the presenters' streams and cancels pending delayed animations, so a delayed action
     * that has not yet run is dropped rather than deferred.
     */
    override fun onPause() {
        super.onPause()
        presenter.stopRx()
        registerCoachPresenter.stopRx()
        subscriptions.clear()
    }

    override fun getOnboardingStep(): OnboardingSteps {
        return onboardingStep
    }

    override fun setExplainerStep(index: Int) {
        // Indexes 0 to 2 map to the first three explainers, and any other value, including
        // negatives, maps to EXPLAINER_4.
        onboardingStep = when (index) {
            0 -> OnboardingSteps.EXPLAINER_1
            1 -> OnboardingSteps.EXPLAINER_2
            2 -> OnboardingSteps.EXPLAINER_3
            else -> OnboardingSteps.EXPLAINER_4
        }
        presenter.updateView()
    }

    /**
     * super is not called, so system back neither finishes the activity nor pops fragments unless
     * the presenter decides to through its callbacks.
     */
    override fun onBackPressed() {
        presenter.onBackPressed()
    }

    override fun getSurveyView(): RegisterCoachSurveyPresenter.View =  businessInfoFragment

    /**
     * Empty when the intent carries no such extra.
     */
    override fun getCoachEmail(): String = intent.getStringExtra("coach_email") ?: ""

    override fun getCoachPassword(): String = intent.getStringExtra("coach_password") ?: ""

    override fun getBasicInfoView(): RegisterCoachBasicInfoPresenter.View = basicInfoFragment

    /**
     * The page leaving to the left keeps the normal slide, while the page arriving from the right
     * is pinned in place and fades in. At the same time the next phone image fades in and its dot
     * trades places with the current one. The code indexes currentPageIndex + 1, so it relies on a
     * next page existing whenever position is in (0, 1].
     */
    inner class DepthPageTransformer : ViewPager.PageTransformer {
        override fun transformPage(view: View, position: Float) {
            val pageWidth = view.width

            when {
                position < -1 -> { // [-Infinity,-1)
                    // This page is way off-screen to the left.
                    view.alpha = 0f
                    phoneViews[presenter.currentPageIndex].alpha = 1f
                }
                position <= 0 -> { // [-1,0]
                    // Use the default slide transition when moving to the left page
                    view.alpha = 1f
                    view.translationX = 0f
                    phoneViews[presenter.currentPageIndex].alpha = 1f
                }
                position <= 1 -> { // (0,1]
                    // Fade the page out.
                    view.alpha = 1 - position
                    // At position 1 the next phone is transparent and at 0 it is fully opaque,
                    // tracking the incoming page.
                    phoneViews[presenter.currentPageIndex + 1].alpha = (1 - position)

                    // Here position runs from 1 to 0. The current dot moves from its own slot to
                    // the next one, and the next dot, placed as index currentPageIndex − 1 with
                    // offset −position, moves from its own slot back to the current one. For
                    // example, with four dots and current index 0, dot 0 goes from −1.5 to −0.5
                    // padding and dot 1 goes from −0.5 to −1.5.
                    positionIndicator(indicatorViews[presenter.currentPageIndex], presenter.currentPageIndex, position)
                    positionIndicator(indicatorViews[presenter.currentPageIndex + 1], presenter.currentPageIndex - 1, -position)

                    // Counteract the default slide transition
                    view.translationX = pageWidth * -position
                }
                else -> { // (1,+Infinity]
                    // This page is way off-screen to the right.
                    view.alpha = 0f
                    phoneViews[presenter.currentPageIndex].alpha = 1f
                }
            }
        }
    }

    /**
     * Its count comes from phoneViews rather than the string arrays, so the title and subtitle
     * arrays must have at least that many entries. A new fragment is built for each request, and
     * FragmentStatePagerAdapter restores its saved state.
     */
    inner class ScreenSlidePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getCount(): Int = phoneViews.size
        override fun getItem(position: Int): Fragment {
            val welcomeFragment = WelcomeTextFragment()
            welcomeFragment.title = welcomeTitles[position]
            welcomeFragment.subtitle = welcomeSubtitles[position]
            return welcomeFragment
        }
    }

    companion object {
        /**
         * Reverses the alpha that showCoachRegistrationView sets to 1 on the back button and the
         * sign-up text.
         */
        private fun hideCancelAndSignupText(activity: CoachOnboardingActivity) {
            activity.findViewById<ImageView>(R.id.cancel_back_button).setAlpha(0f)
            activity.findViewById<TextView>(R.id.signup_text).setAlpha(0f)
        }
    }
}
