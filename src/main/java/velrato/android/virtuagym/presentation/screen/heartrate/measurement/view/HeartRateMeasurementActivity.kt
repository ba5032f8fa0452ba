/*
 * Shows one activity's name and a live reading from the device's heart rate sensor. onCreate loads
 * the activity by the local id from the intent and asks for the body sensors permission if it is
 * missing. onResume registers this screen as the sensor listener and onPause unregisters it, so
 * readings arrive only while the screen is in front. Each reading rewrites the value text as whole
 * beats per minute.
 */
package velrato.android.virtuagym.presentation.screen.heartrate.measurement.view

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityFlowConfig
import velrato.android.common.presentation.base.BaseActivity
import velrato.android.ui.activity.presentation.screen.activity.detail.model.ActivityDetailInteractor
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.activity_heart_rate_measurement.*

/** Measures the heart rate with the device's heart rate sensor while the activity "extra_activity_local_id" is done. */
class HeartRateMeasurementActivity : BaseActivity(), SensorEventListener {

    @Inject lateinit var activityDetailInteractor: ActivityDetailInteractor

    private val sensorManager by lazy { getSystemService(SENSOR_SERVICE) as SensorManager }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_heart_rate_measurement)
        Injector.obtain(this).inject(this)

        // A missing extra gives -1, which goes to load unchanged. If load returns null, the name
        // view keeps its layout text.
        val activityLocalId = intent.getLongExtra("extra_activity_local_id", -1)
        activityDetailInteractor.load(activityLocalId, -1, ActivityFlowConfig())?.let {
            activity_name.text = it.activityEditableData.activityDefinition.name
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BODY_SENSORS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.BODY_SENSORS), 0)
        }
    }

    override fun onResume() {
        super.onResume()
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE)
        // Without a heart rate sensor, a notice replaces the value and nothing is registered.
        // onPause then has no listener to remove.
        if (sensor == null) {
            heart_rate_value.setText(R.string.heart_rate_no_sensor)
        } else {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    override fun onPause() {
        super.onPause()
        sensorManager.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        // For a heart rate event, the first value is the rate in beats per minute. For example,
        // 72.6 rounds to 73 before it is formatted into the string.
        heart_rate_value.text = getString(R.string.heart_rate_bpm, event.values[0].roundToInt())
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = Unit
}
