package velrato.android.common.presentation.widget.dialog.gender

import android.content.Context
import velrato.android.common.data.Gender
import velrato.android.common.presentation.widget.dialog.showSingleChoiceDialog
import velrato.android.virtuagym.pro.base54.R

/** Lets the user pick a gender; [gender] is checked at first. Picking one closes the dialog. */
class GenderDialog(private val context: Context, private val gender: Gender, private val listener: GenderSelectedListener) {

    fun show() {
        val genders = Gender.values()
        showSingleChoiceDialog(context, R.string.gender, genders.map { context.getString(it.nameResId) }, genders.indexOf(gender)) {
            listener.onSelected(genders[it])
        }
    }

    interface GenderSelectedListener {
        fun onSelected(gender: Gender)
    }
}
