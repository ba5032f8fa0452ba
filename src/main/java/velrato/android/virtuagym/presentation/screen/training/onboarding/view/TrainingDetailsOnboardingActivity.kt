/*
 * Hosts the training-details onboarding screen, which the presenter drives through its View
 * interface. The screen first shows a sample activity item whose look follows the density
 * selector. After that, showIntroAnimation slides in a looping swipe demo. The demo chains three
 * animateSwipeGesture calls through end actions: right, left, then back to the centre. The last
 * step hands off to GestureHoldTextAnimation and GestureLongPressCircleAnimation, and the circle's
 * end action calls startGestureAnimation again, so the loop only ends when onDestroy cancels it.
 */
package velrato.android.virtuagym.presentation.screen.training.onboarding.view

import android.content.Intent
import android.os.Bundle
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.common.extensions.applyTouchFeedback
import velrato.android.common.extensions.dpToPx
import velrato.android.common.extensions.fadeIn
import velrato.android.common.extensions.fadeOut
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.base.BaseActivity
import velrato.android.common.presentation.image.loader.ImageLoader
import velrato.android.common.presentation.image.loader.ImageQualityPath
import velrato.android.common.presentation.navigation.ActivityTransition
import velrato.android.common.presentation.widget.button.BrandAwareRaisedButton
import velrato.android.ui.activity.presentation.screen.activity.diary.day.model.ActivityDiaryDayItem
import velrato.android.ui.activity.presentation.screen.activity.diary.day.model.DisplayDensity
import velrato.android.ui.activity.presentation.screen.training.onboarding.presenter.TrainingDetailsOnboardingPresenter
import velrato.android.ui.activity.presentation.screen.training.onboarding.view.ActivityListDisplayDensitySelectorView
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

class TrainingDetailsOnboardingActivity : BaseActivity(), TrainingDetailsOnboardingPresenter.View {

    @Inject
    lateinit var presenter: TrainingDetailsOnboardingPresenter

    @Inject
    lateinit var imageLoader: ImageLoader

    // Set once the intro animation has finished sliding in.
    var animationStarted = false

    /**
     * Read once, on first use. It is null when the caller passed no EXTRA_FORWARD_INTENT, and then
     * openForwardIntent does nothing.
     */
    private val forwardIntent: Intent? by lazy {
        intent.getParcelableExtra<Intent?>(EXTRA_FORWARD_INTENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_training_details_onboarding)
        // Injection must come before any presenter use below, because reading a lateinit field
        // earlier throws.
        Injector.obtain(this).inject(this)
        setSystemUI(SystemUiDisplayOptions.WHITE_STATUSBAR_REGULAR_NAV)

        // Returning animationStarted consumes every touch once the intro has finished, so the
        // scroll view stops reacting during the demo. Before that, touches pass through.
        findViewById<ScrollView>(R.id.scroll_view).setOnTouchListener { _, _ -> animationStarted }
        // Each density change repeats the update that onCreate also runs once at its end.
        findViewById<ActivityListDisplayDensitySelectorView>(R.id.display_density_selector).setListener {
            presenter.updateSwipeActionsActivityItem(this)
        }
        findViewById<BrandAwareRaisedButton>(R.id.next_button).applyTouchFeedback()
        findViewById<BrandAwareRaisedButton>(R.id.next_button).setOnClickListener {
            presenter.onNextButtonClicked()
        }

        findViewById<BrandAwareRaisedButton>(R.id.get_started_button).applyTouchFeedback()
        findViewById<BrandAwareRaisedButton>(R.id.get_started_button).setOnClickListener {
            presenter.onGetStartedButtonClicked()
        }
        // The view is attached before the first update so that a synchronous callback such as
        // showActivityItem finds a view to call.
        presenter.view = this
        presenter.updateSwipeActionsActivityItem(this)
    }

    override fun onResume() {
        super.onResume()
        // Tracking in onResume counts every return to this screen, not just its creation.
        presenter.analyticsInteractor.trackScreen(AnalyticsScreen.TRAINING_DETAILS_ONBOARDING)
    }

    // Cancelled animations skip their end actions, so this ends the gesture demo's loop.
    override fun onDestroy() {
        // Only the hand and the circle need cancelling, because every loop step continues from one
        // of their end actions. The item animator has no end action.
        findViewById<ConstraintLayout>(R.id.gesture_animation_hand).animate().cancel()
        findViewById<ImageView>(R.id.gesture_long_press_circle).animate().cancel()
        super.onDestroy()
    }

    override fun showActivityItem(item: ActivityDiaryDayItem) {
        findViewById<TextView>(R.id.activity_title).text = item.title
        findViewById<TextView>(R.id.activity_subtitle).text = item.subtitle
        // The image is requested at the 180x180 thumb quality and resized to the list thumb
        // dimension on both axes, with the item's placeholder shown until it loads.
        imageLoader.load(item.imageUrl, ImageQualityPath.ACTIVITY_THUMB_180_180).apply {
            resizeDimen(R.dimen.list_item_height_activity_thumb, R.dimen.list_item_height_activity_thumb)
            placeholder(item.placeholderResource)
        }.into(findViewById<ImageView>(R.id.activity_thumbnail))
    }

    /**
     * Read live from the selector on each access, so it always reflects the current choice rather
     * than a cached one.
     */
    override val displayDensity: DisplayDensity
        get() = findViewById<ActivityListDisplayDensitySelectorView>(R.id.display_density_selector).displayDensity

    /**
     * Without a forward intent nothing is started and no transition is applied. The forwarded
     * screen answers this screen's caller, and this screen closes.
     */
    override fun openForwardIntent() {
        forwardIntent?.let {
            startActivity(it.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT))
            finish()
            // This runs after finish(), which sets its own push-out transition. The later
            // overridePendingTransition call replaces it, so forwarding slides in from the right
            // instead.
            val transition = ActivityTransition.PUSH_IN_FROM_RIGHT
            overridePendingTransition(transition.enterAnim, transition.exitAnim)
        }
    }

    /**
     * Every finish call, including the one in openForwardIntent, sets the push-out-to-right
     * transition first.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.push_in_from_background_right, R.anim.push_out_to_right)
    }

    override fun showIntroAnimation() {
        // The next button and the density selector are swapped out for the disabled get-started
        // button and the demo views.
        findViewById<BrandAwareRaisedButton>(R.id.next_button).gone()
        findViewById<BrandAwareRaisedButton>(R.id.get_started_button).disable()
        findViewById<BrandAwareRaisedButton>(R.id.get_started_button).visible()
        findViewById<ActivityListDisplayDensitySelectorView>(R.id.display_density_selector).gone()
        findViewById<ConstraintLayout>(R.id.gesture_animation_activity_list).visible()
        findViewById<ConstraintLayout>(R.id.gesture_animation_hand).visible()
        findViewById<TextView>(R.id.gesture_animation_information).visible()
        // The list, the hint text and the hand all slide to translationX 0 over 200 ms.
        findViewById<ConstraintLayout>(R.id.gesture_animation_activity_list).animate()
            .translationX(0.0f)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setDuration(200)
            .start()
        findViewById<TextView>(R.id.gesture_animation_information).animate()
            .translationX(0.0f)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setDuration(200)
            .start()
        // The loop starts as soon as the hand begins moving, but animationStarted only flips when
        // it stops. Touch blocking therefore begins 200 ms in, after the first swipe is already
        // queued.
        findViewById<ConstraintLayout>(R.id.gesture_animation_hand).animate()
            .translationX(0.0f)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setDuration(200)
            .withStartAction(Runnable { this.startGestureAnimation() })
            .withEndAction(Runnable { this.animationStarted = true })
            .start()
    }

    /**
     * Moves the hand to xTranslationEnd and the item to four times that, both after 1200 ms and
     * over 200 ms. onFirstAction runs when the hand starts and onSecondAction when it ends, so
     * callers can chain steps. Because translationX is absolute, passing 0 returns both to the
     * centre. Example: an end of 20 px sends the item to 80 px.
     */
    fun animateSwipeGesture(xTranslationEnd: Float, onFirstAction: () -> Unit, onSecondAction: () -> Unit) {
        val xTranslationDelta = xTranslationEnd * 4f
        findViewById<ConstraintLayout>(R.id.activity_item).animate()
            .translationX(xTranslationDelta)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setStartDelay(1200)
            .setDuration(200)
            .start()
        findViewById<ConstraintLayout>(R.id.gesture_animation_hand).animate()
            .translationX(xTranslationEnd)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setStartDelay(1200)
            .setDuration(200)
            .withStartAction(Runnable { onFirstAction.invoke() })
            .withEndAction { onSecondAction.invoke() }
            .start()
    }

    /**
     * This is the first step of a loop: the last step's end action calls this again, so it repeats
     * until onDestroy cancels it.
     */
    fun startGestureAnimation() {
        // With the fixed widths the hand travels 32/2 + 8/2 = 20 dp, converted to px, and the item
        // travels 80 dp. The left swipe uses the same values negated.
        val xTranslationEnd = activityItemWidth / 2.0f + this.gestureHandWidth / 2.0f
        val xTranslationEndNegative = -(xTranslationEnd)
        // Swipe right, then swipe left, then back to the centre for the long press hint.
        animateSwipeGesture(
            xTranslationEnd,
            onFirstAction = {
                findViewById<TextView>(R.id.gesture_animation_information).setText(R.string.training_detail_onboarding_swipe_actions_to_right)
                findViewById<ImageView>(R.id.gesture_long_press_icon).fadeOut()
                findViewById<ImageView>(R.id.gesture_swipe_right_icon).fadeIn()
                findViewById<ImageView>(R.id.done_icon).fadeIn()
            },
            onSecondAction = {
                animateSwipeGesture(
                    xTranslationEndNegative,
                    onFirstAction = {
                        findViewById<TextView>(R.id.gesture_animation_information).setText(R.string.training_detail_onboarding_swipe_actions_to_left)
                        findViewById<ImageView>(R.id.gesture_swipe_right_icon).fadeOut()
                        findViewById<ImageView>(R.id.gesture_swipe_left_icon).fadeIn()
                        findViewById<ImageView>(R.id.done_icon).fadeOut()
                        findViewById<ImageView>(R.id.select_mode_icon).fadeIn()
                    },
                    onSecondAction = {
                        animateSwipeGesture(
                            0f,
                            GestureHoldTextAnimation(activity = this),
                            GestureLongPressCircleAnimation(activity = this)
                        )
                    }
                )
            })
    }

    /**
     * These are fixed sizes rather than measured view widths, so they can be read before layout.
     */
    private val activityItemWidth
        get() = 32.dpToPx(this)

    private val gestureHandWidth
        get() = 8.dpToPx(this)

    companion object {
        // This is the key under which the caller passes the intent to forward to.
        const val EXTRA_FORWARD_INTENT = "extra_forward_intent"

        // Duration and start delay, in ms, of the long-press circle pulse.
        const val IMAGE_ANIMATION_DURATION = 400L

        const val IMAGE_ANIMATION_START_DELAY = 200L

    }
}
