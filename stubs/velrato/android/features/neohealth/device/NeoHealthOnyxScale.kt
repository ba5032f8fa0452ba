// Stand-in for the NeO Health Onyx body-composition scale, a Bluetooth device (none here).
// It answers a measurement request with the weight it holds; a test can make it fail.
package velrato.android.features.neohealth.device

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NeoHealthOnyxScale @Inject constructor() {

    private var connected = false

    fun connect() {
        connected = true
    }

    /** Weighs the user standing on the scale, in kg. */
    fun measure(): Double {
        failure?.let { throw it }
        check(connected) { "The scale is not connected" }
        return weightKg
    }

    companion object {
        /** What the scale weighs. */
        @JvmStatic
        var weightKg = 75.0

        /** When set, every measurement fails with it (the scale is off or out of range). */
        @JvmStatic
        var failure: Exception? = null
    }
}
