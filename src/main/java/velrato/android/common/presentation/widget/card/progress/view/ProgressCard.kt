/*
 * A dashboard card view that shows a body metric's current value, its change, a line graph and a
 * time-frame label, driven by ProgressCardPresenter through its View interface. initView inflates
 * the layout, injects dependencies, makes the chart display-only, sets up the header and click
 * handling, and only then registers itself as presenter.view so the presenter can call the
 * setters. A tap on the card opens the progress screen for presenter.selectType, the header action
 * opens the body metric dialog, and the bottom action card opens a number-entry dialog whose text
 * goes back to presenter.onValueEntered. setType and setTargetDestination write straight into
 * presenter state.
 */
package velrato.android.common.presentation.widget.card.progress.view

import android.app.AlertDialog
import android.content.Context
import android.graphics.PorterDuff
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.conversion.DateFormatter
import velrato.android.common.domain.model.club.ClubFeatures
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.invisible
import velrato.android.common.extensions.visible
import velrato.android.common.injection.CommonInjector
import velrato.android.common.presentation.progress.detail.model.graph.GraphDayEntries
import velrato.android.common.presentation.progress.detail.model.graph.TimeFrame
import velrato.android.common.presentation.progress.detail.view.graph.ProgressTrackerLineGraph
import velrato.android.common.presentation.widget.card.base.BaseCardView
import velrato.android.common.presentation.widget.card.progress.presenter.ProgressCardPresenter
import velrato.android.common.presentation.widget.dialog.becomepro.BecomeProController
import velrato.android.common.presentation.widget.image.BrandAwareImageView
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

class ProgressCard : BaseCardView, ProgressCardPresenter.View, View.OnClickListener {

    @Inject
    lateinit var presenter: ProgressCardPresenter

    @Inject
    lateinit var becomeProController: BecomeProController

    @Inject
    lateinit var userDetails: UserDetails

    @Inject
    lateinit var clubFeatures: ClubFeatures

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun canShowCard(): Boolean {
        // Requires the progress tracker feature in every case; beyond that, a club member always
        // qualifies and a non-member qualifies only if not a coach, so a coach outside the club
        // gets false.
        return (userDetails.isClubMember() || !userDetails.isCoach()) && clubFeatures.isProgressTrackerEnabled()
    }

    override fun injectDependencies() {
        CommonInjector.obtain(this).inject(this)
    }

    override fun showBecomeProDialog() {
        // When the user picks the upgrade action, the listener passes the message type's
        // translation to presenter.proNavigator to open the upgrade screen.
        becomeProController.showBecomeProMessage(
            BecomeProController.BecomeProMessageType.ADD_METRIC,
            object : BecomeProController.Listener {
                override fun onBecomeProClicked(messageType: BecomeProController.BecomeProMessageType) {
                    presenter.proNavigator.openBecomeProScreen(messageType.translation)
                }
            })
    }

    override fun showLogValueDialog(metricName: String, unit: String) {
        // The number class with the decimal flag lets the user type entries such as "72.5", and
        // the hint shows the unit; the text is passed to the presenter unparsed.
        val input = EditText(context).apply { inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL; hint = unit }
        // The cancel button has a null listener, so cancelling just closes the dialog and the
        // presenter is never called.
        AlertDialog.Builder(context).setTitle(metricName).setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ -> presenter.onValueEntered(input.text.toString()) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun loadData() {
        presenter.loadData()
    }

    override fun hideProLabel() {
        val imageView = findViewById<ImageView>(R.id.pro_label)
        imageView.gone()
    }

    override fun hideDeltaIcon() {
        val imageView = findViewById<ImageView>(R.id.delta_icon)
        imageView.gone()
    }

    override fun setMetricName(metricName: String) {
        val metricNameTextView = findViewById<TextView>(R.id.metric_type)
        metricNameTextView.setText(metricName)
    }

    override fun showDeltaValue() {
        val deltaValueView = findViewById<TextView>(R.id.delta_value)
        deltaValueView.visible()
    }

    override fun hideBottomActionCard() {
        // bottomActionCard may be null, so the safe call makes this do nothing when no action card
        // exists.
        bottomActionCard?.let { action ->
            action.gone()
        }
    }

    override fun enableLogValueButton() {
        // Shown before it is configured, so the card is visible before it gets its label, chevron
        // and click handler.
        showBottomActionCard()
        bottomActionCard?.let { action ->
            action.setText(R.string.card_progress_log_value)
            val chevron = action.findViewById<BrandAwareImageView>(R.id.chevron)
            chevron.visible()
            action.setCardClickListener {
                presenter.onLogValueClicked()
            }
        }
    }

    override fun initView() {
        // Every findViewById lookup below expects ids from widget_progress_card.
        contentView = View.inflate(context, R.layout.widget_progress_card, null)

        var rootView = findViewById<ConstraintLayout>(R.id.card_layout)
        rootView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Injection must happen before presenter.view is assigned at the end, since presenter is a
        // lateinit field.
        CommonInjector.obtain(this).inject(this)

        val chart = findViewById<ProgressTrackerLineGraph>(R.id.chart)
        // Chart touch is disabled, so the graph only displays data and handles no gestures of its
        // own.
        chart.setTouchEnabled(false)

        setupHeader()

        setOnClickListener(this)

        // Assigned last, after layout, injection and header setup, so presenter callbacks find a
        // prepared view.
        presenter.view = this
    }

    override fun showGraph(graphEntries: GraphDayEntries, timeFrame: TimeFrame) {
        val chart = findViewById<ProgressTrackerLineGraph>(R.id.chart)
        chart.showEntries(graphEntries, timeFrame)
    }

    fun showBodyMetricDialog() {
        // Goes through the presenter's body metric dialog presenter to reach its view and show the
        // dialog.
        presenter.bodyMetricDialogPresenter.view.showDialog()
    }

    /**
     * One color tints the metric name, the delta icon (via an SRC_ATOP filter), the delta text,
     * and the chart's line, fill and points.
     */
    override fun setMetricColor(color: Int) {
        val metricNameTextView = findViewById<TextView>(R.id.metric_type)
        metricNameTextView.setTextColor(color)
        val deltaIcon = findViewById<ImageView>(R.id.delta_icon)
        deltaIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        val deltaValueView = findViewById<TextView>(R.id.delta_value)
        deltaValueView.setTextColor(color)
        val chart = findViewById<ProgressTrackerLineGraph>(R.id.chart)
        chart.setLineColor(color)
        chart.setFillColor(color)
        chart.setPointColor(color)
    }

    /**
     * Both delta methods make the icon visible; scaleY of -1 mirrors it vertically for a drop, and
     * 1 restores the upright orientation for a rise.
     */
    override fun showNegativeDelta() {
        val deltaIcon = findViewById<ImageView>(R.id.delta_icon)
        deltaIcon.visible()
        val deltaIconView = findViewById<ImageView>(R.id.delta_icon)
        deltaIconView.scaleY = -1f
    }

    override fun showPositiveDelta() {
        val deltaIcon = findViewById<ImageView>(R.id.delta_icon)
        deltaIcon.visible()
        val deltaIconView = findViewById<ImageView>(R.id.delta_icon)
        deltaIconView.scaleY = 1f
    }

    override fun setCurrentMetricValue(value: String) {
        val currentMetricValue = findViewById<TextView>(R.id.current_metric_value)
        currentMetricValue.text = value
    }

    /**
     * Makes the delta text visible as well, so a separate showDeltaValue call is not needed after
     * setting it.
     */
    override fun setDeltaValue(value: String) {
        val deltaValue = findViewById<TextView>(R.id.delta_value)
        deltaValue.text = value
        deltaValue.visible()
    }

    override fun showTimeFrame(timeFrame: TimeFrame) {
        // Dates within the current year are shown without the year
        val format = if (timeFrame.start.isCurrentYear()) DateFormatter.DateFormat._1_JAN else DateFormatter.DateFormat._1_JAN_70
        val startDate = DateFormatter().getDate(format, timeFrame.start)
        val timeFrameStartView = findViewById<TextView>(R.id.time_frame_start)
        timeFrameStartView.setText(startDate)

        // The end label always shows the "today" string, whatever the time frame's end value.
        val timeFrameString = resources.getString(R.string.today)
        val timeFrameEndView = findViewById<TextView>(R.id.time_frame_end)
        timeFrameEndView.setText(timeFrameString)

        timeFrameStartView.visible()
        timeFrameEndView.visible()
    }

    override fun hideTimeFrame() {
        val timeFrameStart = findViewById<TextView>(R.id.time_frame_start)
        timeFrameStart.invisible()
        val timeFrameEnd = findViewById<TextView>(R.id.time_frame_end)
        timeFrameEnd.invisible()
    }

    override fun onClick(view: View?) {
        // The clicked view is ignored; every click opens the progress screen for the presenter's
        // currently selected type.
        presenter.progressNavigator.openProgress(presenter.selectType)
    }

    private fun setupHeader() {
        title = resources.getString(R.string.progress)
        val showAllLabel = resources.getString(R.string.show_all)
        // The header's show-all action opens the body metric dialog rather than navigating.
        setHeaderAction(showAllLabel) { showBodyMetricDialog() }
    }

    fun setTargetDestination(destination: Destination) {
        presenter.targetDestination = destination
    }

    fun setType(type: String) {
        // Changing the type also resets hasLoadedData to false on the presenter, so it no longer
        // counts data for the previous type as loaded.
        presenter.selectType = type
        presenter.hasLoadedData = false
    }

    override fun showProLabel() {
        val imageView = findViewById<ImageView>(R.id.pro_label)
        imageView.visible()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * The two destinations the card can hand to the presenter through setTargetDestination.
     */
    enum class Destination {
        PROGRESS_OVERVIEW, PROGRESS_DETAIL
    }
}
