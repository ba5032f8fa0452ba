/*
 * Shows a bottom sheet with two buttons and reports their taps to a listener. Connect closes the
 * sheet before it notifies the listener, while more info leaves the sheet open.
 */
package velrato.android.features.neohealth.presentation.deviceconnection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import velrato.android.common.extensions.onClick
import velrato.android.virtuagym.pro.base54.R

/** Explains how to connect a heart rate monitor, with a button to connect and one for more information. */
class DeviceConnectionBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * While this is null, tapping Connect still closes the sheet and tapping more info does
     * nothing.
     */
    var listener: Listener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_device_connection, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.device_connection_connect_button).onClick {
            // The sheet is dismissed before the callback, so the listener runs after the sheet has
            // started to close.
            dismiss()
            listener?.onConnectClicked()
        }
        view.findViewById<View>(R.id.device_connection_more_info_button).onClick { listener?.onMoreInfoClicked() }
    }

    interface Listener {
        fun onConnectClicked()
        fun onMoreInfoClicked()
    }
}
