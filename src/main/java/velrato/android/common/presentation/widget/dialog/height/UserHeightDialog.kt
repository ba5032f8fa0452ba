package velrato.android.common.presentation.widget.dialog.height

import android.content.Context
import android.view.View
import android.widget.NumberPicker
import velrato.android.common.domain.UserDetails
import velrato.android.common.presentation.widget.dialog.base.OkCancelDialog

/** Lets the user pick their height in cm, starting at the height stored in their profile. */
class UserHeightDialog(context: Context) : OkCancelDialog(context) {

    private val picker = NumberPicker(context).apply {
        minValue = MIN_HEIGHT_CM
        maxValue = MAX_HEIGHT_CM
        // The range is set before value, so the starting height is taken within 100–250 cm. With
        // no stored height, the picker starts at 170 cm.
        value = UserDetails(context).heightCm ?: DEFAULT_HEIGHT_CM
    }

    /** The picked height, in cm. */
    val userHeight: Int
        get() = picker.value

    override fun createContent(): View = picker

    companion object {
        private const val MIN_HEIGHT_CM = 100
        private const val MAX_HEIGHT_CM = 250
        private const val DEFAULT_HEIGHT_CM = 170
    }
}
