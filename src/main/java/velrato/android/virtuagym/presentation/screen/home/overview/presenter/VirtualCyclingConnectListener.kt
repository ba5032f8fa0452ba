/*
 * Turns VirtualCyclingController callbacks into calls on the presenter's view, with text from the
 * presenter's context. Progress shown while connecting is hidden only by onConnected; failure and
 * the Android 5 check show a message.
 */
package velrato.android.virtuagym.presentation.screen.home.overview.presenter

import velrato.android.virtuagym.domain.wifi.basicfit.virtualcycling.VirtualCyclingController
import velrato.android.virtuagym.pro.base54.R

class VirtualCyclingConnectListener(private val presenter: HomePresenter) : VirtualCyclingController.Listener {

    override fun onConnecting() {
        presenter.view.showProgress(presenter.context.getString(R.string.connecting))
    }

    override fun onConnectionFailed() {
        presenter.view.showMessage(presenter.context.getString(R.string.virtual_cycling_connection_failed))
    }

    override fun onConnected() {
        presenter.view.hideProgress()
    }

    /**
     * Shares its message string with the Wi-Fi listener's check of the same name.
     */
    override fun onAndroid5Required() {
        presenter.view.showMessage(presenter.context.getString(R.string.feature_requires_android_5))
    }
}
