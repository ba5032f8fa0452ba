/*
 * Wraps the shared single-choice dialog for activity levels. It lists every level by its label
 * resource and sends the picked one to the listener.
 */
package velrato.android.virtuagym.presentation.screen.neohealth.onyx.setting.view

import android.content.Context
import velrato.android.common.presentation.widget.dialog.showSingleChoiceDialog
import velrato.android.features.neohealth.domain.model.onyx.model.NeoHealthOnyxActivityLevel
import velrato.android.virtuagym.pro.base54.R

/** Lets the user pick an activity level; [activityLevel] is checked at first. Picking one closes the dialog. */
class NeoHealthOnyxActivityLevelDialog(private val context: Context, private val listener: OnActivityLevelPickedListener) {

    /**
     * Assign before show(); a later change does not affect a dialog that is already shown.
     */
    var activityLevel: NeoHealthOnyxActivityLevel? = null

    fun show() {
        showSingleChoiceDialog(context, R.string.neo_health_onyx_activity_level, NeoHealthOnyxActivityLevel.values(), activityLevel,
            { it.activityLevelResId }, listener::onActivityLevelPicked)
    }

    interface OnActivityLevelPickedListener {
        fun onActivityLevelPicked(value: NeoHealthOnyxActivityLevel)
    }
}
