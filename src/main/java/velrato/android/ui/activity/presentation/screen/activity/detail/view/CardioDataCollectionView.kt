/*
 * Builds the cardio summary for an activity detail screen from an ActivityEditableData: a top row
 * of rounded rectangles showing duration, distance and speed (or duration alone), and optionally a
 * rest row below it. bindData clears and rebuilds every child view on each call, so it can be
 * called again whenever the data changes. Sizes come from measuredWidth and a divider spacing, so
 * the view should already be measured when bindData runs. Taps on the rectangles are forwarded to
 * the Listener, but only if clicking is enabled for the current flow state.
 */
package velrato.android.ui.activity.presentation.screen.activity.detail.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityEditableData
import velrato.android.common.domain.conversion.DurationFormatter
import velrato.android.common.extensions.inflate
import velrato.android.common.extensions.getFormatted
import velrato.android.common.extensions.visible
import velrato.android.ui.activity.injection.InjectorActivityUI
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

class CardioDataCollectionView: LinearLayout {

    constructor(context: Context, attributes: AttributeSet) : super(context, attributes)

    interface Listener {
        fun onDurationClicked()
        fun onRestClicked()
        fun onDistanceClicked()
        fun onSpeedClicked()
    }

    companion object {
        private const val DEFAULT_VALUE = 0
    }

    init {
        orientation = VERTICAL
        // Injection runs at construction and fills durationFormatter, which bindData needs to
        // format the duration block.
        InjectorActivityUI.obtain(this).inject(this)
    }

    @Inject lateinit var durationFormatter: DurationFormatter
    /**
     * Computed once, on first use, from the context; every later width and height calculation
     * reuses the same value.
     */
    private val dividerSpacing: Int by lazy { context.calculateDividerSpacing() }
    /**
     * Fits five equal squares with four gaps into the width. For example, a width of 1000 and a
     * spacing of 10 give (1000 - 40) / 5 = 192.
     */
    private val topRowHeight: Int get() = ((measuredWidth - (dividerSpacing * 4)) / 5)
    var listener: Listener? = null
    /**
     * Set on each bind; click listeners are only attached while this is true.
     */
    private var clickEnabled: Boolean = true

    private fun inflateRectangle(): LinearLayout {
        return inflate(R.layout.widget_activity_edit_rectangle) as LinearLayout
    }

    fun bindData(activityEditableData: ActivityEditableData, listener: Listener) {
        // Clicks stay enabled outside edit mode; in edit mode they are enabled only when dataState
        // differs from 0.
        clickEnabled = !activityEditableData.flowConfig.isBeingEdited || activityEditableData.flowConfig.dataState != DEFAULT_VALUE
        this.listener = listener
        removeAllViews()

        // True when a main interval exists and both distance and speed are exactly zero; in that
        // case only the duration block is drawn.
        val hasBaseValues = activityEditableData.intervals.mainInterval != null && activityEditableData.distance.value == 0f && activityEditableData.speed.value == 0f
        val numRectangles = if (activityEditableData.activityDefinition.isCardio && !hasBaseValues) 3 else 1
        // For example, a width of 1000 and a spacing of 10 give three blocks of (1000 - 20) / 3 =
        // 326. A single block takes the whole width.
        val rectangleWidth = (measuredWidth - (numRectangles - 1) * dividerSpacing) / numRectangles
        val topRow = LinearLayout(context)

        //First block: show work duration
        val leftRectangle = inflateRectangle()
        val leftParams = leftRectangle.layoutParams as LayoutParams
        leftParams.width = rectangleWidth
        // The divider margin is only needed when more blocks follow; a lone block gets fully
        // rounded corners instead.
        if (activityEditableData.activityDefinition.isCardio && !hasBaseValues) {
            leftParams.marginEnd = dividerSpacing
        }
        leftRectangle.layoutParams = leftParams
        leftRectangle.setBackgroundResource(if (activityEditableData.activityDefinition.isCardio && !hasBaseValues) R.drawable.rectangle_rounded_start else R.drawable.rectangle_rounded_all)
        leftRectangle.findViewById<TextView>(R.id.amount).text = durationFormatter.formatDuration(activityEditableData.duration.toSeconds(), DurationFormatter.DurationFormat.VERY_SHORT)
        leftRectangle.findViewById<TextView>(R.id.label).text = context.getString(R.string.duration)
        if (clickEnabled) {
            // The lambda reads this.listener when the tap happens, so a listener replaced by a
            // later bind is the one that gets called.
            leftRectangle.setOnClickListener { this.listener?.onDurationClicked() }
        }
        topRow.addView(leftRectangle)

        if (activityEditableData.activityDefinition.isCardio && !hasBaseValues) {
            //Second block: show distance
            val middleRectangle = inflateRectangle()
            val middleParams = middleRectangle.layoutParams as LayoutParams
            middleParams.width = rectangleWidth
            middleParams.marginEnd = dividerSpacing
            middleRectangle.layoutParams = middleParams
            // A zero or negative distance is shown as "-" instead of a number with its unit.
            val distanceValue = if (activityEditableData.distance.value > 0) "%s %s".format(activityEditableData.distance.value.getFormatted(), resources.getString(activityEditableData.distance.unit.nameResId)) else "-"
            middleRectangle.findViewById<TextView>(R.id.amount).text = distanceValue
            middleRectangle.findViewById<TextView>(R.id.label).text = resources.getString(R.string.distance)
            middleRectangle.setBackgroundResource(R.drawable.rectangle)
            if (clickEnabled) {
                middleRectangle.setOnClickListener { this.listener?.onDistanceClicked() }
            }
            topRow.addView(middleRectangle)

            //Third block: show velocity
            val rightRectangle = inflateRectangle()
            val rightParams = rightRectangle.layoutParams as LayoutParams
            rightParams.width = rectangleWidth
            rightRectangle.layoutParams = rightParams
            var velocityValue = "-"
            if (activityEditableData.speed.value > 0) {
                velocityValue = "%s %s".format(activityEditableData.speed.value.getFormatted(), resources.getString(activityEditableData.speed.unit.nameResId))
            }
            rightRectangle.findViewById<TextView>(R.id.amount).text = velocityValue
            rightRectangle.findViewById<TextView>(R.id.label).text = resources.getString(R.string.speed)
            rightRectangle.setBackgroundResource(R.drawable.rectangle_rounded_end)
            if (clickEnabled) {
                rightRectangle.setOnClickListener { this.listener?.onSpeedClicked() }
            }
            topRow.addView(rightRectangle)
        }
        // The row height matches a one-fifth-width square, so it lines up with the strength set
        // rows that use the same formula.
        addView(topRow, LayoutParams(LayoutParams.MATCH_PARENT, topRowHeight))

        //Show the rest row when not being edited and there is no main interval
        if (!activityEditableData.flowConfig.isBeingEdited && activityEditableData.intervals.mainInterval == null) {
            val restRectangle = inflate(R.layout.widget_activity_edit_rest)
            // Half the top row height, for example 96 when the top row is 192.
            restRectangle.minimumHeight = topRowHeight / 2
            restRectangle.findViewById<ImageView>(R.id.icon).visible()
            // A null defaultRest is shown as 0.
            restRectangle.findViewById<TextView>(R.id.amount).text = resources.getString(R.string.rest_as_unit, activityEditableData.defaultRest ?: 0)
            restRectangle.findViewById<TextView>(R.id.amount).visible()
            if (clickEnabled) {
                restRectangle.setOnClickListener { this.listener?.onRestClicked() }
            }
            addView(restRectangle)
        }
    }
}
