package velrato.android.common.presentation.widget.dialog.gender

import android.content.Context
import velrato.android.common.data.Gender
import velrato.android.common.presentation.widget.dialog.showSingleChoiceDialog
import velrato.android.virtuagym.pro.base54.R

/** Lets the user pick a gender; [gender] is checked at first. Picking one closes the dialog. */
class GenderDialog(private val context: Context, private val gender: Gender, private val listener: GenderSelectedListener) {

    fun show() {
        // Lists every Gender in declaration order, each shown by its nameResId.
        showSingleChoiceDialog(context, R.string.gender, Gender.values(), gender, { it.nameResId }, listener::onSelected)
    }

    interface GenderSelectedListener {
        fun onSelected(gender: Gender)
    }
}
