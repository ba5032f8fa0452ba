// Stand-in for the club's virtual cycling connection: only the listener the home screen gives it.
package velrato.android.virtuagym.domain.wifi.basicfit.virtualcycling

class VirtualCyclingController {

    interface Listener {
        fun onConnecting()
        fun onConnectionFailed()
        fun onConnected()
        fun onAndroid5Required()
    }
}
