package velrato.android.virtuagym.presentation.screen.diary.detail.model

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlinx.coroutines.suspendCancellableCoroutine
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.math.roundToInt

/**
 * The heart rate monitors a training records with. The device's own heart rate sensors stand in for the
 * paired monitors: the plain one as the primary, the wake-up one as the secondary monitor.
 */
class NeoHealthHeartRateInteractor @Inject constructor(context: Context) {

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val primary = HeartRateDevice(sensorManager, sensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE))
    /**
     * The wake-up variant of the heart rate sensor. Either default may be null where the device
     * lacks it.
     */
    private val secondary = HeartRateDevice(sensorManager, sensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE, true))

    /** Heart rate recording is offered where a monitor can be used at all. */
    fun isEnabled(): Boolean = sensorManager.getSensorList(Sensor.TYPE_HEART_RATE).isNotEmpty()

    fun getPrimaryDevice(): HeartRateDevice = primary

    fun getSecondaryDevice(): HeartRateDevice = secondary

    /** A heart rate monitor: paired when it is there; it hands on its beats per minute while listened to. */
    class HeartRateDevice(private val sensorManager: SensorManager, private val sensor: Sensor?) : SensorEventListener {

        private var onHeartRate: ((Int) -> Unit)? = null

        fun isPaired(): Boolean = sensor != null

        /** Waits for the first reading and answers it. */
        suspend fun connect(): Int = suspendCancellableCoroutine { continuation ->
            listen { bpm -> if (continuation.isActive) continuation.resume(bpm) }
            // Cancelling, as a timeout does, unregisters the sensor.
            continuation.invokeOnCancellation { stop() }
        }

        fun listen(onHeartRate: (Int) -> Unit) {
            // A new callback replaces the previous one for all later readings.
            this.onHeartRate = onHeartRate
            sensor?.let { sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL) }
        }

        fun stop() {
            onHeartRate = null
            // This listener is unregistered from every sensor it listens to.
            sensorManager.unregisterListener(this)
        }

        override fun onSensorChanged(event: SensorEvent) {
            // For a heart rate sensor the first value is beats per minute, rounded to a whole
            // number.
            onHeartRate?.invoke(event.values[0].roundToInt())
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = Unit
    }
}
