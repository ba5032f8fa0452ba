/*
 * Home card for today's workout plan, with its name, duration text, thumbnail and progress bar, or
 * a promotion in their place. It injects its presenter, image loader and navigator and binds
 * itself as the presenter's view in initView. In loadData it asks the presenter to load, and the
 * setters here are how results reach the card. A tap on the card opens the workout history.
 */
package velrato.android.virtuagym.presentation.widget.card.currentworkoutplan.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.image.loader.ImageLoader
import velrato.android.common.presentation.image.loader.ImageQualityPath
import velrato.android.common.presentation.widget.card.base.BaseCardView
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.navigation.Navigator
import velrato.android.virtuagym.presentation.widget.card.currentworkoutplan.presenter.CurrentWorkoutPlanPresenter
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/** Home card of the workout plan running today: its name, days, image and progress. */
class CurrentWorkoutPlanCard(context: Context, attrs: AttributeSet) : BaseCardView(context, attrs) {

    @Inject
    lateinit var presenter: CurrentWorkoutPlanPresenter

    @Inject
    lateinit var imageLoader: ImageLoader

    @Inject
    lateinit var navigator: Navigator

    override fun injectDependencies() {
        // Fills the three @Inject fields above, which initView and loadData rely on.
        Injector.obtain(this).inject(this)
    }

    override fun initView() {
        contentView = inflate(context, R.layout.widget_current_workout_plan_card, null)
        title = resources.getString(R.string.current_workout_card_title)
        setCardClickListener { navigator.openWorkoutHistory() }
        // Setting the view here means it is in place before loadData starts a load.
        presenter.view = this
    }

    override fun loadData() {
        presenter.loadWorkoutPlan()
    }

    fun setPromotion(@DrawableRes iconRes: Int, @StringRes textRes: Int, listener: View.OnClickListener) {
        // Hides the workout content and its dark overlay so the promotion container takes their
        // place; the listener handles taps on the promotion.
        findViewById<View>(R.id.workout_content).gone()
        findViewById<View>(R.id.dark_background).gone()
        findViewById<ImageView>(R.id.promotion_icon).setImageResource(iconRes)
        findViewById<TextView>(R.id.promotion_text).setText(textRes)
        findViewById<View>(R.id.promotion_container).apply {
            setOnClickListener(listener)
            visible()
        }
    }

    /**
     * Hides both the promotion and the no-content state.
     */
    fun removePromotion() {
        findViewById<View>(R.id.promotion_container).gone()
        findViewById<View>(R.id.no_content).gone()
    }

    fun setName(name: String) {
        findViewById<TextView>(R.id.current_workout_name).text = name
    }

    fun setDuration(text: String) {
        findViewById<TextView>(R.id.current_workout_duration).text = text
    }

    fun setImage(imageUrl: String?) {
        val thumb = findViewById<ImageView>(R.id.current_workout_thumb)
        // A null or empty URL shows the bundled fallback image. Otherwise the IMAGE_1280_720
        // quality path is loaded, center-cropped to fit the thumbnail, with the fallback as a
        // placeholder while it loads.
        if (imageUrl.isNullOrEmpty()) {
            thumb.setImageResource(R.drawable.workout_fallback_image)
        } else {
            imageLoader.load(imageUrl, ImageQualityPath.IMAGE_1280_720).placeholder(R.drawable.workout_fallback_image)
                .centerCrop().fit().into(thumb)
        }
    }

    fun setProgressPercentage(percent: Int) {
        // The value is written unchanged and read against the bar's max.
        findViewById<ProgressBar>(R.id.current_workout_progress).progress = percent
    }

    fun setExercisesDone(text: String) {
        findViewById<TextView>(R.id.current_workout_exercises_done).text = text
    }
}
