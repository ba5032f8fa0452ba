package velrato.android.features.heartrate.presentation.widget.heartratebox

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import velrato.android.virtuagym.pro.base54.R

/**
 * The heart rate box above a training's activities: searching for the monitor, connected (with a record
 * button) or recording, with the beats per minute and their share of the maximum heart rate.
 */
class HeartRateBoxView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * Zero until setMaxHeartRate is called; the percentage then shows as 0.
     */
    private var maxHeartRate = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.view_heart_rate_box, this, true)
    }

    fun setMaxHeartRate(max: Int) {
        maxHeartRate = max
    }

    fun setHeartRate(bpm: Int) {
        findViewById<AppCompatTextView>(R.id.heart_rate_text_value).text = bpm.toString()
        // Integer division truncates: 150 bpm of a 190 maximum gives 15000 / 190 = 78. A bpm above
        // the maximum gives more than 100.
        val percentage = if (maxHeartRate > 0) bpm * 100 / maxHeartRate else 0
        findViewById<TextView>(R.id.heart_rate_percentage).text = context.getString(R.string.heart_rate_percentage_of_max, percentage)
    }

    fun resolveColor(@ColorRes id: Int): Int = ContextCompat.getColor(context, id)

    /** Shrinks the box to nothing while the list is in an action mode, when it is showing. */
    fun collapse() {
        // Hides only the inner card content, and only while the box itself is visible; expand
        // always shows it again.
        if (visibility == View.VISIBLE) findViewById<View>(R.id.card_content).visibility = View.GONE
    }

    fun expand() {
        findViewById<View>(R.id.card_content).visibility = View.VISIBLE
    }
}
