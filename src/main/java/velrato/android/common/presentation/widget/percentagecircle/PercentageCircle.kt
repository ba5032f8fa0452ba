/*
 * A round gauge that shows a number, a caption and a fluid column whose height follows a
 * percentage. While attached, it tilts the cup and background drawable using the orientation
 * sensor. Init reads colors, caption and drawable from the PercentageCircle styleable, inflates
 * the layout and gets the SensorManager. Attaching registers for orientation events, and detaching
 * unregisters. setPercentage stores the value, writes it to the title and resizes the fluid
 * through setFluidLevel and setFluidSizeForPercentage. The companion animatePercentage instead
 * hands the change from the stored value to the target over to PercentageCircleAnimation.
 */
package velrato.android.common.presentation.widget.percentagecircle

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import velrato.android.features.common.R

class PercentageCircle(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs), SensorEventListener {

    /**
     * Set once in init from the current configuration. It chooses which orientation value drives
     * the tilt.
     */
    var landscape: Boolean = false

    /**
     * Kept as given, without clamping. Clamping to 0..100 only happens when it is turned into a
     * fluid height.
     */
    private var percentage: Int = 0
    private var caption: String? = null
    /**
     * When null, the circle layers use MATCH_PARENT and the fluid's full height is the measured
     * height of this view.
     */
    private var diameter: Int? = null

    var fluidColor: String? = null
    var circleColor: String? = null
    @JvmField
    var backgroundDrawable: Drawable? = null
    /**
     * Stays null in edit mode, so the safe calls in onAttachedToWindow register nothing there.
     */
    var sensorManager: SensorManager? = null

    /**
     * By default showFluid = true
     * If you set it to false, the fluid will never be filled up.
     */
    var showFluid: Boolean = true

    init {
        if (!isInEditMode) {
            val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.PercentageCircle, 0, 0)

            // The finally block recycles the TypedArray even when reading an attribute throws.
            try {
                circleColor = typedArray.getString(1)
                this.fluidColor = typedArray.getString(2)
                this.caption = typedArray.getString(3)
                backgroundDrawable = typedArray.getDrawable(0)
            } finally {
                typedArray.recycle()
            }

            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            inflater.inflate(R.layout.percentage_circle, this, true)

            if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                landscape = true
            }

            findViewById<LinearLayout>(R.id.circle).setBackgroundColor(Color.parseColor(circleColor))
            findViewById<LinearLayout>(R.id.fluid).setBackgroundColor(Color.parseColor(fluidColor))
            findViewById<TextView>(R.id.caption).text = caption

            findViewById<LinearLayout>(R.id.bg_drawable).setBackgroundDrawable(backgroundDrawable)

            // The listener is registered on attach and unregistered on detach.
            sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering on every attach means events only arrive while the view is in a window. The
        // matching unregister is in onDetachedFromWindow.
        val sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ORIENTATION)
        sensorManager?.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)
    }

    /**
     * Sets the fluid height in relation to the given percentage.
     * The maximum is the diameter when set, otherwise the measured height.
     *
     * @param percentage the filled percentage level of the fluid in the circle.
     */
    private fun setFluidSizeForPercentage(percentage: Float) {
        val dimension: Int = diameter ?: ViewGroup.LayoutParams.MATCH_PARENT
        // Before the first layout pass the measured height is 0, so without a diameter the fluid
        // gets height 0.
        val maxHeight: Int = diameter ?: getMeasuredHeight()

        val size = if (percentage > 100f) 100f else percentage
        // Example: a percentage of 150 is cut to 100, which gives a full maxHeight of 200. A value
        // of 37.5 with maxHeight 200 gives 75, and -10 gives 0.
        val percentValue = Math.round((if (size < 0f) 0f else size) / 100f * maxHeight)

        val fluidParams = LinearLayout.LayoutParams(dimension, percentValue.toInt())
        // Bottom gravity makes the fluid fill upward from the bottom of its container.
        fluidParams.gravity = Gravity.BOTTOM

        // The same LayoutParams object is given to all four circle layers below, so they share one
        // size and are centered in this view.
        val circleParams = RelativeLayout.LayoutParams(dimension, dimension)
        circleParams.addRule(RelativeLayout.CENTER_IN_PARENT)

        findViewById<LinearLayout>(R.id.circle).layoutParams = circleParams
        findViewById<LinearLayout>(R.id.cup).layoutParams = circleParams
        findViewById<LinearLayout>(R.id.bg_drawable).layoutParams = circleParams
        findViewById<LinearLayout>(R.id.percentage_circle_background).layoutParams = circleParams
        findViewById<LinearLayout>(R.id.fluid).layoutParams = fluidParams
        // Force the view to redraw with the new layout parameters
        findViewById<LinearLayout>(R.id.fluid).invalidate()
    }

    companion object {

        /**
         * The title shows the target number right away. The animation starts from the stored
         * percentage field, not from the fluid's current height. The default duration is 1200
         * milliseconds.
         */
        fun animatePercentage(percentageCircle: PercentageCircle,
                              percent: Int,
                              duration: Int = 1200) {
            val title = percentageCircle.findViewById<TextView>(R.id.title)
            title.text = percent.toString()
            val animation = PercentageCircleAnimation(percentageCircle,
                    percentageCircle.getPercentage().toFloat(), percent.toFloat())
            animation.interpolator = OvershootInterpolator()
            animation.duration = duration.toLong()
            percentageCircle.startAnimation(animation)
        }
    }

    fun getPercentage(): Int {
        return percentage
    }

    fun getPercentageValue(): Int {
        return percentage
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        sensorManager!!.unregisterListener(this)
    }

    /**
     * For TYPE_ORIENTATION, values are in degrees, and View.rotation also takes degrees.
     */
    override fun onSensorChanged(event: SensorEvent) {
        // Angle around the axis/axes which are interpreted as rolling to the left or right.
        val orientation = if (landscape) event.values[1] else event.values[2]
        // Example: a 30 degree tilt rotates the cup and drawable by 20 degrees.
        val rotation = orientation.toFloat() / 1.5f

        // Only these two layers tilt. The circle background and the title text are not rotated
        // here.
        findViewById<LinearLayout>(R.id.cup).rotation = rotation
        findViewById<LinearLayout>(R.id.bg_drawable).rotation = rotation
    }

    /**
     * Left empty because accuracy changes do not affect the display. It is still required by
     * SensorEventListener.
     */
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    fun setCaption(text: String?) {
        (findViewById<TextView>(R.id.caption)).text = text
    }

    /**
     * Only stores the value. It takes effect at the next setFluidLevel or setPercentage.
     */
    fun setDiameter(value: Int) {
        diameter = value
    }

    fun setFluidLevel(level: Float) {
        // With showFluid false, every level is drawn as an empty cup, but the title still shows
        // the number.
        if (showFluid) {
            setFluidSizeForPercentage(level)
        } else {
            setFluidSizeForPercentage(0f)
        }
    }

    fun setPercentage(value: Int) {
        percentage = value
        (findViewById<TextView>(R.id.title)).text = percentage.toString()
        setFluidLevel(percentage.toFloat())
        invalidate()
    }

    /**
     * Stores the value without touching the title or the fluid, so it only changes where
     * animatePercentage starts.
     */
    fun setPercentageValue(percentage: Int) {
        this.percentage = percentage
    }

    /**
     * Writes to the same title view that setPercentage and animatePercentage overwrite.
     */
    fun setText(value: String?) {
        (findViewById<TextView>(R.id.title)).text = value
    }
}
