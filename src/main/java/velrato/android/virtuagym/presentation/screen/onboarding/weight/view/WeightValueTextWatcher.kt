package velrato.android.virtuagym.presentation.screen.onboarding.weight.view

import android.text.Editable
import android.text.TextWatcher
import kotlinx.android.synthetic.main.fragment_intake_weight.*

/**
 * A [TextWatcher] that monitors changes to the text input. If at any time the input becomes
 * invalid (i.e. not a float) the last valid state is held, preventing users from entering
 * invalid metric values.
 */
class WeightValueTextWatcher(private val fragment: WeightIntakeFragment) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Do nothing: We only care about after the text has already changed
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Do nothing: We only care about after the text has already changed
    }

    // This runs after every edit. Text that does not parse, such as an empty field or a lone "-",
    // leaves currentWeight unchanged.
    override fun afterTextChanged(s: Editable?) {
        if (fragment.ignoreTextChanges) {
            return
        }

        s?.run {
            try {
                var weight = s.toString().toFloat()
                // Values above WEIGHT_MAX are clamped. For example, typing 950 shows 799.9 and
                // stores it. The rewrite goes through setWeightText so that this watcher is not
                // triggered again.
                if (weight > WEIGHT_MAX) {
                    weight = WEIGHT_MAX
                    fragment.setWeightText(fragment.weight_input, WEIGHT_MAX.toString())
                }
                // Negative and small values pass through here, and the floor is applied only when
                // the fragment saves.
                fragment.currentWeight = weight
            } catch (e: NumberFormatException) {
                // The user has typed something invalid, so let's not change the current weight
            }
        }
    }

    companion object {
        private const val WEIGHT_MAX = 799.9f
    }
}
