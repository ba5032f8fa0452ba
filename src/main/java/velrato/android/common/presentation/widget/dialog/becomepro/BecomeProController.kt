package velrato.android.common.presentation.widget.dialog.becomepro

import android.app.AlertDialog
import androidx.annotation.StringRes
import velrato.android.common.VelratoAppBase
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/** Tells a user without PRO that a feature needs PRO, offering to become PRO. */
class BecomeProController @Inject constructor() {

    /** What the user tried to reach; [translation] names it to the PRO screen. */
    enum class BecomeProMessageType(val translation: String, @StringRes val messageResId: Int) {
        ACTIVITY_INSTRUCTIONS("activity_instructions", R.string.become_pro_activity_instructions),
        ACTIVITY_VIDEO("activity_video", R.string.become_pro_activity_video)
    }

    interface Listener {
        fun onBecomeProClicked(messageType: BecomeProController.BecomeProMessageType)
    }

    fun showBecomeProMessage(messageType: BecomeProMessageType, listener: Listener) {
        AlertDialog.Builder(VelratoAppBase.get().currentActivity!!)
            .setTitle(R.string.become_pro_title)
            .setMessage(messageType.messageResId)
            .setPositiveButton(R.string.become_pro) { _, _ -> listener.onBecomeProClicked(messageType) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
