/*
 * Onboarding step where the user enters a body weight and picks kilograms or pounds, then saves it
 * when moving on. onViewCreated injects dependencies and fills the input from the stored weight
 * and unit. onResume attaches a WeightValueTextWatcher, which writes each valid typed value into
 * currentWeight; the unit chips convert that value between units. onGoToNextPage detaches the
 * watcher, raises the value to a minimum and records whether the unit changed. It then stores the
 * weight in the background only if it differs, and advances the page.
 */
package velrato.android.virtuagym.presentation.screen.onboarding.weight.view

import android.os.Bundle
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.coroutineScope
import velrato.android.common.VelratoAppBase
import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.common.data.analytics.FirebaseAnalyticsInteractor
import velrato.android.common.data.unit.Weight
import velrato.android.common.data.unit.WeightUnit
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.conversion.WeightConverter
import velrato.android.common.domain.model.bodymetric.BodyMetricWeightInteractor
import velrato.android.common.extensions.setOnEnterKeyListener
import velrato.android.common.presentation.keyboard.SoftKeyboardController
import velrato.android.common.presentation.screen.breadcrumbfragment.BreadCrumbFragment
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject
import kotlin.math.max
import kotlinx.android.synthetic.main.fragment_intake_weight.*
import kotlinx.coroutines.launch

class WeightIntakeFragment : BreadCrumbFragment() {
    @Inject lateinit var weightConverter: WeightConverter
    @Inject lateinit var userDetails: UserDetails
    @Inject lateinit var softKeyboardController: SoftKeyboardController
    @Inject lateinit var bodyMetricWeightInteractor: BodyMetricWeightInteractor
    @Inject lateinit var analyticsInteractor: FirebaseAnalyticsInteractor

    /**
     * Read by WeightValueTextWatcher: while true, afterTextChanged returns at once and
     * currentWeight stays unchanged.
     */
    internal var ignoreTextChanges = false

    /**
     * Kept so the same watcher instance can be removed on leaving the page and before a new one is
     * attached on resume.
     */
    private var textWatcher: TextWatcher? = null

    override val analyticsScreen = AnalyticsScreen.INTAKE_WEIGHT

    private lateinit var currentWeightUnit: WeightUnit
    /**
     * Expressed in currentWeightUnit; the watcher updates it on each parsable edit, and unit
     * switches convert it.
     */
    internal var currentWeight: Float = 0f

    public override fun onGoToNextPage() {
        // Detached first so text changes after leaving the page no longer alter currentWeight.
        weight_input?.removeTextChangedListener(textWatcher)
        softKeyboardController.hide(weight_input.windowToken)

        // Values below the minimum are raised, whatever the unit: typing 5 in either unit saves 20
        // of that unit.
        val newUserWeight = Weight(max(currentWeight, COMMON_MIN_WEIGHT), currentWeightUnit)
        // Compared before the coroutine below calls setWeight, so the flag reflects the previously
        // stored unit.
        VelratoAppBase.prefs.setBoolean("intake_weight_unit_changed", currentWeightUnit != userDetails.getWeight().unit)

        lifecycle.coroutineScope.launch {
            // When the stored weight already equals the new one, both writes are skipped.
            if (userDetails.getWeight() != newUserWeight) {
                userDetails.setWeight(newUserWeight)
                bodyMetricWeightInteractor.saveWeight(newUserWeight)
            }
        }

        // Navigation does not wait for the launched save to finish.
        listener?.goToNextPage()
    }

    override fun onPageReset() {
    }

    override fun onResume() {
        super.onResume()

        /* Automatically focus the text input */
        weight_input.requestFocus()
        weight_input.selectAll()
        softKeyboardController.show(weight_input)

        // Copied to a local so the nullable property can be smart-cast.
        val textWatcherCopy = textWatcher
        if (textWatcherCopy != null) {
            weight_input.removeTextChangedListener(textWatcherCopy)
        }
        // A fresh watcher on every resume; removing the old one above keeps watchers from stacking
        // up.
        val weightValueTextWatcher = WeightValueTextWatcher(this)
        weight_input.addTextChangedListener(weightValueTextWatcher)
        textWatcher = weightValueTextWatcher
        analyticsInteractor.trackScreen(AnalyticsScreen.INTAKE_WEIGHT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before any injected field is used below.
        Injector.obtain(this).inject(this)

        setTitle(R.string.intake_weight_title)
        val contentview = View.inflate(context, R.layout.fragment_intake_weight, null)
        setContentView(contentview)

        weight_kg_chip.setText(resources.getString(R.string.weight_unit_metric))
        weight_lbs_chip.setText(resources.getString(R.string.weight_unit_imperial))

        currentWeightUnit = userDetails.getWeight().unit
        currentWeight = userDetails.getWeight().value
        // The unit is already set, so the switch call only updates the label and chips and does no
        // conversion.
        if (currentWeightUnit == WeightUnit.LBS) {
            switchToImperial()
            setWeightText(weight_input, currentWeight.toString())
        } else {
            switchToMetric()
            setWeightText(weight_input, currentWeight.toString())
        }

        weight_lbs_chip.setOnClickListener { switchToImperial() }
        weight_kg_chip.setOnClickListener { switchToMetric() }

        // Pressing Enter saves and advances, like the next-page action.
        weight_input.setOnEnterKeyListener { onGoToNextPage() }
    }

    /**
     * By default, the text view has a listener attached that will notify the underlying WeightValueTextWatcher about
     * every change. In some cases it is convenient to temporarily ignore changes and this setter method exists for that
     * purpose.
     */
    internal fun setWeightText(text: AppCompatEditText, value: String) {
        // The flag brackets the full replace, so this programmatic edit does not reach
        // currentWeight through the watcher.
        ignoreTextChanges = true
        val editableText = text.editableText
        editableText.replace(0, editableText.length, value)
        ignoreTextChanges = false
    }

    private fun switchToMetric() {
        if (currentWeightUnit == WeightUnit.LBS) {
            currentWeightUnit = WeightUnit.KG
            // The converted value becomes the new currentWeight. setText is not suppressed, so the
            // watcher then re-parses the same number.
            currentWeight = weightConverter.lbsToKg(currentWeight)
            weight_input.setText(currentWeight.toString())
            weight_input.selectAll()
        }

        weight_unit_label.text = resources.getString(R.string.weight_unit_metric)
        weight_lbs_chip.deselect()
        weight_kg_chip.select()
    }

    private fun switchToImperial() {
        if (currentWeightUnit == WeightUnit.KG) {
            currentWeightUnit = WeightUnit.LBS
            // Mirrors switchToMetric: the value is converted only when leaving KG, so repeated
            // taps on the same chip change nothing.
            currentWeight = weightConverter.kgToLbs(currentWeight)
            weight_input.setText(currentWeight.toString())
            weight_input.selectAll()
        }

        weight_unit_label.text = resources.getString(R.string.weight_unit_imperial)
        weight_lbs_chip.select()
        weight_kg_chip.deselect()
    }

    companion object {
        /**
         * Floor applied in onGoToNextPage, in whichever unit is selected.
         */
        private const val COMMON_MIN_WEIGHT = 20f
    }
}
