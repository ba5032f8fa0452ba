/*
 * Turns each WifiConnectInteractor callback into a call on the presenter's view, resolving the
 * text through the presenter's context. The connecting step shows a progress indicator, and within
 * this class only onConnected hides it; the other callbacks only show a message.
 */
package velrato.android.virtuagym.presentation.screen.home.overview.presenter

import android.net.Network
import velrato.android.virtuagym.data.wifi.WifiConnectInteractor
import velrato.android.virtuagym.pro.base54.R

class MerakiWifiConnectListener(private val presenter: HomePresenter) : WifiConnectInteractor.Listener {

    override fun onConnecting() {
        presenter.view.showProgress(presenter.context.getString(R.string.wifi_connecting))
    }

    override fun onConnectionError() {
        presenter.view.showMessage(presenter.context.getString(R.string.wifi_connection_error))
    }

    override fun onConnected() {
        presenter.view.hideProgress()
    }

    override fun onAndroid5Required() {
        presenter.view.showMessage(presenter.context.getString(R.string.feature_requires_android_5))
    }

    override fun onWifiDisabled() {
        presenter.view.showMessage(presenter.context.getString(R.string.wifi_please_enable))
    }

    /**
     * Uses showInfoMessage instead of showMessage, so this outcome is shown as information and not
     * as an error-style message.
     */
    override fun onSuggestionCreated() {
        presenter.view.showInfoMessage(presenter.context.getString(R.string.wifi_suggestion_created))
    }

    /**
     * The network argument, which may be null, is not read; only the connected message is shown.
     */
    override fun onNetworkConnected(network: Network?) {
        presenter.view.showMessage(presenter.context.getString(R.string.wifi_connected))
    }
}
