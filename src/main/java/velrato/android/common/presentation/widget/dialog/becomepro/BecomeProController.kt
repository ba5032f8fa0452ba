package velrato.android.common.presentation.widget.dialog.becomepro

import android.app.AlertDialog
import androidx.annotation.StringRes
import velrato.android.common.VelratoAppBase
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/** Tells a user without PRO that a feature needs PRO, and offers to become PRO. */
class BecomeProController @Inject constructor() {

    /** Why the message is shown; [translation] names the message to the PRO page. */
    enum class BecomeProMessageType(val translation: String, @StringRes val messageResId: Int) {
        ADD_METRIC("add_metric", R.string.become_pro_message_add_metric),
        ACTIVITY_INSTRUCTIONS("activity_instructions", R.string.become_pro_activity_instructions),
        ACTIVITY_VIDEO("activity_video", R.string.become_pro_activity_video),
        WORKOUT_VIEW("workout_view", R.string.become_pro_workout_view),
        WORKOUT_CREATE("workout_create", R.string.become_pro_workout_create)
    }

    interface Listener {
        fun onBecomeProClicked(messageType: BecomeProMessageType)
    }

    fun showBecomeProMessage(messageType: BecomeProMessageType, listener: Listener) {
        AlertDialog.Builder(VelratoAppBase.get().currentActivity!!)
            .setTitle(R.string.become_pro_title)
            .setMessage(messageType.messageResId)
            .setPositiveButton(R.string.become_pro_button) { _, _ -> listener.onBecomeProClicked(messageType) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
