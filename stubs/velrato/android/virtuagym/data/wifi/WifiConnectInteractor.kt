// Stand-in for the club Wi-Fi (Meraki) auto-connect end: only the listener the home screen gives it.
package velrato.android.virtuagym.data.wifi

import android.net.Network

class WifiConnectInteractor {

    interface Listener {
        fun onConnecting()
        fun onConnectionError()
        fun onConnected()
        fun onAndroid5Required()
        fun onWifiDisabled()
        fun onSuggestionCreated()
        fun onNetworkConnected(network: Network?)
    }
}
