/*
 * Shows the details of one scheduled class or event and acts as the passive view of
 * ScheduleEventDetailPresenter, which decides what to show and calls the setters and the show and
 * hide methods here. onCreate injects dependencies, attaches this activity as the presenter's
 * view, and hands the presenter the event when one came in the intent. onResume and onPause
 * forward to the presenter. User actions (the action button, the link row, the play menu item,
 * leaving the waiting list, picking a cancel reason) go to the presenter, and the user's booking
 * state sets the button text and the status label. Every call to finish returns the loaded event
 * to the caller, while returnDiaryResult reports a diary change instead.
 */
package velrato.android.virtuagym.presentation.screen.schedule.detail.view

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.format.DateFormat
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView

import com.google.android.material.button.MaterialButton

import velrato.android.common.data.Language
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.branding.AccentColor
import velrato.android.common.domain.conversion.DateFormatter
import velrato.android.common.domain.conversion.Duration
import velrato.android.common.domain.model.difficulty.Difficulty
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.inflate
import velrato.android.common.extensions.invisible
import velrato.android.common.extensions.onClick
import velrato.android.common.extensions.onClickNoDouble
import velrato.android.common.extensions.toFirstUpperCase
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.image.loader.ImageQualityPath
import velrato.android.common.presentation.widget.button.BrandAwareRaisedButton
import velrato.android.common.presentation.widget.dialog.DialogFactory
import velrato.android.common.presentation.widget.dialog.base.OkCancelDialog
import velrato.android.common.presentation.widget.dialog.loading.LoadingDialog
import velrato.android.common.presentation.widget.image.BrandAwareImageView
import velrato.android.common.presentation.widget.image.RoundedImageView
import velrato.android.common.presentation.widget.loader.BrandAwareLoader
import velrato.android.common.presentation.widget.statuslabel.StatusLabelWidget
import velrato.android.logging.Logger
import velrato.android.ui.activity.presentation.screen.activity.browser.Flow
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.domain.model.schedule.ScheduleEvent
import velrato.android.virtuagym.domain.model.schedule.ScheduleEventState.*
import velrato.android.virtuagym.presentation.screen.diary.overview.model.DiaryModifiedActivitiesData
import velrato.android.virtuagym.presentation.screen.schedule.detail.presenter.ScheduleEventDetailPresenter
import velrato.android.virtuagym.presentation.widget.headerimageview.DimensionRatio
import velrato.android.virtuagym.presentation.widget.headerimageview.HeaderImageViewActivity
import velrato.android.virtuagym.pro.base54.R

import java.util.Date

import javax.inject.Inject

class ScheduleEventDetailActivity : HeaderImageViewActivity(), ScheduleEventDetailPresenter.View {

    /**
     * Filled by injection in onCreate before any use. onCreate then makes this activity its view,
     * and later calls such as finish and onPause reach the view through presenter.view.
     */
    @Inject
    lateinit var presenter: ScheduleEventDetailPresenter

    @Inject
    lateinit var dialogFactory: DialogFactory

    @Inject
    lateinit var accentColor: AccentColor

    @Inject
    lateinit var dateFormatter: DateFormatter

    /**
     * Only showLoadingDialog assigns this, so dismissLoadingDialog checks isInitialized before
     * touching it. Each show call replaces the reference.
     */
    lateinit var loadingDialog: LoadingDialog

    /**
     * onPrepareOptionsMenu reads this to show or hide the play item. It starts false, and only
     * enablePlayMenu sets it; nothing in this class sets it back to false.
     */
    var menuPlayVisible = false

    /**
     * The header image shape for this screen is four wide by three high.
     */
    override fun getImageDimensionRatio(): DimensionRatio = DimensionRatio.FOUR_BY_THREE

    /**
     * Makes the scroll view visible and fills it with the detail scroll layout.
     */
    override fun initScrollView() {
        val scrollView = findViewById<NestedScrollView>(R.id.scroll_view)
        scrollView.visible()
        scrollView.inflate(R.layout.activity_schedule_event_detail_scroll_layout, true)
    }

    override fun initButtons() {
        setActionButtonLayout(R.layout.activity_schedule_event_detail_button_layout)
        findViewById<ImageView>(R.id.bottom_spacer).invisible()

        // The row reacts to taps only while it is clickable. enableLink and disableLink toggle
        // isClickable on this same view.
        findViewById<View>(R.id.event_link_background).onClick {
            presenter.onLinkClicked()
        }

        findViewById<BrandAwareRaisedButton>(R.id.action_button).onClickNoDouble(1500) {
            presenter.onActionButtonClicked()
        }
    }

    /**
     * Loads the header image by id, with the event fallback drawable passed as the fallback.
     */
    override fun setHeaderImage(imageId: String) = loadHeaderImage(imageId, R.drawable.event_fallback_image)

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_class_detail, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.menu_play).isVisible = menuPlayVisible
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Every item that reaches this handler goes to onPlayClicked and is reported as handled,
     * whichever item it is.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        presenter.onPlayClicked()
        return true
    }

    /**
     * Prefers the id inside the serialized event extra and otherwise reads EXTRA_EVENT_ID. If
     * neither extra is present, the !! throws, so every launch must carry one of the two.
     */
    override fun getEventId(): String {
        val event = getEvent()
        val eventId = intent.getStringExtra(EXTRA_EVENT_ID)
        return event?.eventId ?: eventId!!
    }

    /**
     * Returns 0 when the intent has no club id.
     */
    override fun getClubId(): Long {
        return intent.getLongExtra(EXTRA_CLUB_ID, 0)
    }

    /**
     * Returns null when the intent carries no schedule name.
     */
    override fun getScheduleName(): String? {
        return intent.getStringExtra(EXTRA_SCHEDULE_NAME)
    }

    override fun inflateHeader() {
        // A ViewStub can be inflated only once. Its layoutResource must be set before inflate, and
        // a second call would find no stub.
        val headerStub = findViewById<ViewStub>(R.id.header_stub)
        headerStub.layoutResource = R.layout.activity_schedule_event_detail_header_layout
        headerStub.inflate()
    }

    override fun showDetails() {
        val eventDetailsHolder = findViewById<ConstraintLayout>(R.id.event_details_holder)
        eventDetailsHolder.visible()
    }

    override fun showHeaderHolder() {
        val headerHolder = findViewById<LinearLayout>(R.id.header_holder)
        headerHolder.visible()
    }

    override fun enablePlayMenu() {
        menuPlayVisible = true
        invalidateOptionsMenu()
    }

    /**
     * A null title leaves both the header and the toolbar title unchanged.
     */
    override fun setTitle(title: String?) {
        title?.let {
            setHeaderTitle(it)
            setToolbarTitle(it)
        }
    }

    /**
     * Only two slots exist. With three instructors, the third pass indexes past both view lists,
     * throws, and is caught and logged, while the first two stay shown. An empty list leaves the
     * holder visible with no slot made visible.
     */
    override fun setInstructors(instructors: List<ScheduleEvent.Instructor>) {
        findViewById<ConstraintLayout>(R.id.event_instructors_holder).visible()
        val instructorImageViews = listOf(findViewById<RoundedImageView>(R.id.first_instructor_image), findViewById<RoundedImageView>(R.id.second_instructor_image))
        val instructorNameViews = listOf(findViewById<TextView>(R.id.first_instructor_name), findViewById<TextView>(R.id.second_instructor_name))
        for (i in instructors.indices) {
            try {
                instructorImageViews[i].let { imageView ->
                    imageView.visible()
                    // Each avatar loads at the 220 by 220 coach thumbnail quality. The neutral
                    // placeholder is set, and the image is fitted and center-cropped into its
                    // slot.
                    imageLoader.load(instructors[i].avatar, ImageQualityPath.COACH_HOME_THUMB_220_220).run {
                        placeholder(R.drawable.ic_gender_neutral)
                        fit().centerCrop()
                        into(imageView)
                    }
                }
                instructorNameViews[i].run {
                    visible()
                    text = instructors[i].name
                }
            } catch (e: Exception) {
                Logger.d("Amount of instructors is out of range: ${presenter.event!!.instructors.size}")
            }
        }
    }

    override fun setSchedule(schedule: String?) {
        // Null and empty both hide the text and its icon together; any other value shows both.
        if (schedule.isNullOrEmpty()) {
            findViewById<TextView>(R.id.event_schedule).gone()
            findViewById<ImageView>(R.id.event_schedule_icon).gone()
        } else {
            findViewById<TextView>(R.id.event_schedule).text = schedule
            findViewById<TextView>(R.id.event_schedule).visible()
            findViewById<ImageView>(R.id.event_schedule_icon).visible()
        }
    }

    override fun setDescription(description: String) {
        findViewById<TextView>(R.id.event_description).run {
            visible()
            text = description
        }
    }

    override fun showActionButton() {
        findViewById<BrandAwareRaisedButton>(R.id.action_button).visible()
    }

    override fun hideActionButton() {
        findViewById<BrandAwareRaisedButton>(R.id.action_button).gone()
    }

    /**
     * Booked-type states, including too late to cancel, label the button cancel, and a full class
     * offers the waiting list. Every other state, including the waiting-list and completed ones,
     * reads join.
     */
    override fun setActionButtonText(scheduleEvent: ScheduleEvent) {
        findViewById<BrandAwareRaisedButton>(R.id.action_button).setText(
            when (scheduleEvent.getState(userDetails.getUserId())) {
                NOT_CANCELABLE, BOOKED, BOOKED_LIMITED_CANCEL_TIME, TOO_LATE_TO_CANCEL -> R.string.schedule_cancel
                FULL -> R.string.schedule_join_waiting_list
                else -> R.string.schedule_join_class
            },
        )
    }

    override fun showParticipants(participantsTotal: Int, maxParticipants: Int) {
        findViewById<ImageView>(R.id.event_participants_icon).visible()
        findViewById<TextView>(R.id.event_participants).visible()

        // The participants word is lower-cased using the app language's locale.
        var participantLabel = "$participantsTotal/$maxParticipants ${getString(R.string.participants).lowercase(Language.getLocale())}"
        // Reaching the maximum counts as full. For example 12/12 (or an overbooked 13/12) shows the
        // "full" text in the error colour, while 11/12 reads "11/12 participants" in the primary colour.
        val participantsColor = if (participantsTotal >= maxParticipants) {
            participantLabel = getString(R.string.full)
            R.color.error
        } else {
            R.color.fg_text_primary
        }

        findViewById<TextView>(R.id.event_participants).text = participantLabel
        // One resolved color is applied to both the text and the icon tint, so they always match.
        val participantAccentColor = ContextCompat.getColor(this@ScheduleEventDetailActivity, participantsColor)
        findViewById<TextView>(R.id.event_participants).setTextColor(participantAccentColor)
        findViewById<ImageView>(R.id.event_participants_icon).setColorFilter(participantAccentColor)
    }

    override fun setDateTime(start: Timestamp, duration: Duration) {
        // Today, tomorrow and yesterday use a relative day word. Any other date uses DATE_FORMAT
        // with its first letter upper-cased.
        val startDateString: String = if (start.isToday || start.isTomorrow || start.isYesterday) {
            start.formatRelativeDay()
        } else {
            dateFormatter.getDate(DATE_FORMAT, start).toFirstUpperCase()
        }

        // Gives whole minutes by integer division: 5400 seconds gives 90, and 150 seconds gives 2.
        val durationString: String = getString(R.string.duration_minute_short, duration.toSeconds() / 60)

        // The text has the form day, time • duration. The time follows the device's 12- or 24-hour
        // setting through DateFormat.getTimeFormat.
        findViewById<TextView>(R.id.event_time).text = StringBuilder(startDateString).append(", ").append(DateFormat.getTimeFormat(this@ScheduleEventDetailActivity).format(Date(start.millis)))
            .append(" \u2022 ").append(durationString).toString()
    }

    override fun setLocation(location: String) {
        findViewById<TextView>(R.id.event_location).text = location
    }

    override fun setCalories(calorieTotal: Int) {
        // For 350 the text becomes 350 followed by the calories string, lower-cased in the app
        // language's locale.
        val formattedCals = getString(R.string.calories).lowercase(Language.getLocale())
        val caloriesString = "$calorieTotal $formattedCals"
        findViewById<TextView>(R.id.calories_text).text = caloriesString
    }

    override fun setDifficulty(difficulty: Difficulty) {
        findViewById<TextView>(R.id.level_text).setText(difficulty.titleResId)
    }

    override fun setCredits(creditsAmount: Int, creditName: String?) {
        findViewById<ImageView>(R.id.event_credits_icon).visible()
        findViewById<TextView>(R.id.event_credits).visible()

        // The plural form is chosen by creditsAmount, so 1 and 3 can pick different words. With 3
        // and the name Gold, the text reads 3x Gold followed by that word; without a name, the
        // name is left out.
        val creditString = resources.getQuantityString(R.plurals.schedule_credits, creditsAmount)
        if (creditName != null) {
            findViewById<TextView>(R.id.event_credits).text = "${creditsAmount}x $creditName $creditString"
        } else {
            findViewById<TextView>(R.id.event_credits).text = "${creditsAmount}x $creditString"
        }
    }

    override fun setFallbackImage() {
        setFallbackImageResource(R.drawable.event_fallback_image)
    }

    /**
     * Sets the clickable state, the accent-coloured label and the chevron. disableLink mirrors
     * this with tertiary text, a lock icon and no clicks.
     */
    override fun enableLink(linkTitle: String) {
        showLinkLabel(linkTitle)
        findViewById<View>(R.id.event_link_background).isClickable = true
        findViewById<TextView>(R.id.event_link_label).setTextColor(accentColor.getColor())
        findViewById<ImageView>(R.id.event_link_icon_lock).gone()
        findViewById<BrandAwareImageView>(R.id.event_link_icon_chevron).visible()
    }

    override fun disableLink(linkTitle: String) {
        showLinkLabel(label = linkTitle)
        findViewById<View>(R.id.event_link_background).isClickable = false
        findViewById<TextView>(R.id.event_link_label).setTextColor(ContextCompat.getColor(this@ScheduleEventDetailActivity, R.color.fg_text_tertiary))
        findViewById<ImageView>(R.id.event_link_icon_lock).visible()

        findViewById<BrandAwareImageView>(R.id.event_link_icon_chevron).gone()
    }

    override fun hideEventLink() {
        findViewById<ConstraintLayout>(R.id.event_link).gone()
    }

    override fun setEventState(scheduleEvent: ScheduleEvent) {
        findViewById<StatusLabelWidget>(R.id.status_label).run {
            setStatusColor(
                // Status color of the label
                when (scheduleEvent.getState(userDetails.getUserId())) {
                    NOT_CANCELABLE, BOOKED, BOOKED_LIMITED_CANCEL_TIME, COMPLETED -> StatusLabelWidget.StatusColor.POSITIVE
                    TOO_LATE_TO_BOOK, NOT_ENOUGH_CREDITS, ON_WAITING_LIST_NOT_ENOUGH_CREDITS -> StatusLabelWidget.StatusColor.NEGATIVE
                    FULL, ON_WAITING_LIST_FULL, ON_WAITING_LIST_BOOKABLE->StatusLabelWidget.StatusColor.WARNING
                    else -> StatusLabelWidget.StatusColor.NEUTRAL
                },
            )

            setStatusMessage(
                // Label text
                when (scheduleEvent.getState(userDetails.getUserId())) {
                    NOT_CANCELABLE -> getString(R.string.schedule_joined_not_cancelable)
                    BOOKED -> getString(R.string.schedule_joined_this)
                    BOOKED_LIMITED_CANCEL_TIME -> "${getString(R.string.schedule_joined_this)} ${scheduleEvent.cancelInfo}"
                    COMPLETED -> getString(R.string.schedule_event_completed)
                    TOO_LATE_TO_BOOK -> getString(R.string.schedule_too_late_to_join)
                    // serviceName is asserted non-null in both credit states, so a null here
                    // throws.
                    NOT_ENOUGH_CREDITS, ON_WAITING_LIST_NOT_ENOUGH_CREDITS -> getString(R.string.schedule_join_not_enough_credits, scheduleEvent.serviceName!!)
                    TOO_LATE_TO_CANCEL -> getString(R.string.schedule_too_late_to_cancel)
                    FULL -> getString(R.string.schedule_event_fully_booked)
                    ON_WAITING_LIST_FULL -> getString(R.string.schedule_on_waiting_list)
                    ON_WAITING_LIST_BOOKABLE -> getString(R.string.schedule_on_waiting_list_bookable)
                    TOO_EARLY_TO_BOOK -> getString(R.string.schedule_too_early_to_join)
                    IN_PROGRESS -> getString(R.string.schedule_event_in_progress)
                    else -> ""
                },
            )

            showStatusLabel()
        }
    }

    /**
     * An empty label falls back to the generic link string. The row is made visible in every case.
     */
    fun showLinkLabel(label: String) {
        findViewById<ConstraintLayout>(R.id.event_link).visible()

        if (label.isEmpty()) {
            findViewById<TextView>(R.id.event_link_label).text = resources.getString(R.string.link)
        } else {
            findViewById<TextView>(R.id.event_link_label).text = label
        }
    }

    /**
     * The event goes inside a nested Bundle stored under EXTRA_FLOW_DATA on this activity's own
     * intent, which becomes the result data with RESULT_CANCELED. finishWithTransition is used
     * because finish would call back into this method.
     */
    override fun returnEventResult(event: ScheduleEvent) {
        val extras = Bundle()
        extras.apply {
            putSerializable(EXTRA_EVENT, event)
        }
        intent.putExtra(EXTRA_FLOW_DATA, extras)
        setResult(RESULT_CANCELED, intent)
        finishWithTransition()
    }

    /**
     * Uses the same nested-Bundle shape as returnEventResult, but with RESULT_OK and a
     * DiaryModifiedActivitiesData built from the event. A null event name is sent as -.
     */
    override fun returnDiaryResult(flow: Flow, event: ScheduleEvent) {
        val extras = Bundle().apply {
            putSerializable(EXTRA_DIARY_MODIFIED_DATA, DiaryModifiedActivitiesData(timestamp = event.startTimestamp, modificationType = 5, activityId = event.eventId, activityName = event.name ?: "-", flow = flow))
        }
        intent.putExtra(EXTRA_FLOW_DATA, extras)
        setResult(RESULT_OK, intent)
        finishWithTransition()
    }

    /**
     * setCancelable(false) keeps the back key from closing it. dismissLoadingDialog does close it,
     * and in this class that runs from showError and onPause.
     */
    override fun showLoadingDialog() {
        loadingDialog = LoadingDialog(this, R.string.please_wait).also {
            it.progressColor = accentColor.getColor()
            it.setCancelable(false)
            it.show()
        }
    }

    /**
     * The button is shown together with its fade layout. hideWaitingListButton reverses all three
     * changes.
     */
    override fun showWaitingListButton() {
        findViewById<MaterialButton>(R.id.leave_waiting_list_button).visible()
        findViewById<LinearLayout>(R.id.leave_waiting_list_button_fade).visible()

        // Fill the bottom spacer with white.
        findViewById<ImageView>(R.id.bottom_spacer).setBackgroundTintList(ColorStateList.valueOf(Color.WHITE))
    }

    override fun hideWaitingListButton() {
        findViewById<MaterialButton>(R.id.leave_waiting_list_button).gone()
        findViewById<LinearLayout>(R.id.leave_waiting_list_button_fade).gone()

        // Make the bottom spacer transparent again.
        findViewById<ImageView>(R.id.bottom_spacer).setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT))
    }

    override fun dismissLoadingDialog() {
        if (::loadingDialog.isInitialized) {
            loadingDialog.dismiss()
        }
    }

    override fun showNetworkError() {
        dialogFactory.createMessageDialog(R.string.error_action_requires_network).show()
    }

    /**
     * Does nothing once the activity is destroyed. A null or empty message falls back to the
     * generic try-again text. A failure while building or showing the dialog is logged rather than
     * thrown.
     */
    override fun showError(errorMessage: String?) {
        if (isDestroyed) {
            return
        }
        dismissLoadingDialog()
        val message = errorMessage.takeUnless { it.isNullOrEmpty() } ?: getString(R.string.error_something_wrong_try_again)

        try {
            dialogFactory.createMessageDialog(resources.getString(R.string.error), message).show()
        } catch (e: Throwable) {
            Logger.error(e)
        }
    }

    override fun hideStatusLabel() {
        findViewById<StatusLabelWidget>(R.id.status_label).gone()
    }

    override fun goBack() = navigateBack()

    /**
     * Cancel only closes the prompt. OK closes it and opens the reason picker through
     * presenter.view, which is this activity once onCreate has run.
     */
    override fun showNotCancelableDialog() {
        val confirmationDialog = dialogFactory.createPromptDialog(getString(R.string.warning), R.string.schedule_not_cancelable_for_free, R.string.yes)
        confirmationDialog.listener = object : OkCancelDialog.Listener {
            override fun onCancelClicked(clickedDialog: Dialog?) {
                clickedDialog?.dismiss()
            }

            override fun onOkClicked(clickedDialog: Dialog?) {
                clickedDialog?.dismiss()
                presenter.view.showCancelReasonPicker()
            }
        }
        confirmationDialog.show()
    }

    /**
     * The two arrays are parallel: the user picks from the readable reasons, and the presenter
     * receives the technical entry at the same index. Both must keep the same order, and the
     * technical one must be at least as long.
     */
    override fun showCancelReasonPicker() {
        val reasons = resources.getStringArray(R.array.schedule_event_cancel_reasons).toList()
        val technicalReasons = resources.getStringArray(R.array.schedule_event_cancel_reasons_technical).toList()
        dialogFactory.createListDialog(
            reasons,
            { selectedIndex: Int -> presenter.cancelEvent(technicalReasons[selectedIndex]) },
            resources.getString(R.string.schedule_event_pick_reason),
        ).show()
    }

    override fun showLoadingFailedDialog() {
        dialogFactory.createMessageDialog(
            getString(R.string.error),
            getString(R.string.schedule_event_details_loading_failed),
        ).apply {
            // OK closes the dialog, and closing it closes the screen. This goes through
            // finishWithTransition, because presenter.event is still null and no result is set.
            setOnDismissListener { presenter.view.finishWithTransition() }
        }.show()
    }

    /**
     * The safe cast yields null when the extra is absent or is not a ScheduleEvent, as with
     * intents built by newIntent.
     */
    override fun getEvent(): ScheduleEvent? = intent.getSerializableExtra(EXTRA_EVENT) as? ScheduleEvent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come before the presenter block below, which reads the lateinit
        // presenter.
        Injector.obtain(this).inject(this)
        findViewById<MaterialButton>(R.id.leave_waiting_list_button).onClick {
            presenter.leaveWaitingList()
        }

        presenter.apply {
            // The view is attached before initialize, so presenter callbacks made during
            // initialization reach this activity. Without an event extra, initialize is not called
            // here.
            view = this@ScheduleEventDetailActivity
            getEvent()?.let {
                initialize(it)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Android delivers this before onResume when returning from the launched screen, so the
        // flag is already set when presenter.onResume runs.
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 33 with RESULT_OK marks the presenter for refresh.
        if (resultCode == RESULT_OK && requestCode == 33) {
            presenter.needsRefresh = true
        }
    }

    /**
     * Every call to finish goes through presenter.view: a loaded event is returned to the caller,
     * otherwise the screen just closes.
     */
    override fun finish() {
        if (presenter.event != null) { // Only pass back an event that we have successfully loaded!
            presenter.view.returnEventResult(presenter.event!!)
        } else {
            presenter.view.finishWithTransition()
        }
    }

    /**
     * Calls super.finish directly; calling finish here would re-enter the override above and loop
     * back through returnEventResult.
     */
    override fun finishWithTransition() {
        super.finish()
        overridePendingTransition(R.anim.push_in_from_background_right, R.anim.push_out_to_right)
    }

    override fun showLoader() {
        findViewById<BrandAwareLoader>(R.id.progress_loader).visible()
    }

    override fun hideLoader() {
        findViewById<BrandAwareLoader>(R.id.progress_loader).gone()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    /**
     * Every pause clears the presenter's subscriptions and closes the loading dialog. onResume
     * hands control back to the presenter.
     */
    override fun onPause() {
        super.onPause()
        presenter.subscriptions.clear()
        presenter.view.dismissLoadingDialog()
    }

    companion object {
        private const val EXTRA_EVENT_ID = "extra_event_id"
        private const val EXTRA_EVENT = "extra_event"
        private const val EXTRA_FLOW_DATA = "extra_flow_data"
        private const val EXTRA_DIARY_MODIFIED_DATA = "extra_diary_modified_data"
        private const val EXTRA_SCHEDULE_NAME = "extra_schedule_name"
        private const val EXTRA_CLUB_ID = "extra_club_id"
        /**
         * setDateTime uses this pattern for dates that are not today, tomorrow or yesterday.
         */
        private val DATE_FORMAT = DateFormatter.DateFormat._THURSDAY_1_JANUARY

        /**
         * Sets only the event id and the club id. Such an intent has no event and no schedule
         * name, so getEventId falls back to the id and getScheduleName returns null.
         */
        fun newIntent(context: Context, eventId: String, clubId: Long): Intent = Intent(context, ScheduleEventDetailActivity::class.java).apply {
            putExtra(EXTRA_EVENT_ID, eventId)
            putExtra(EXTRA_CLUB_ID, clubId)
        }
    }
}
