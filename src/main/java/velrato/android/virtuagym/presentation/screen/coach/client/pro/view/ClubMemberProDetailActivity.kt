/*
 * Shows a single club member's pro status and lets the user switch it on or off and pick its start
 * and end dates. The activity only wires views to `ClubMemberProDetailPresenter`. The presenter
 * loads the data, receives the user's input, and calls back through the `View` methods to set the
 * switch, dates, badge and clear button, open calendar bottom sheets, show loading or errors, and
 * close the screen. Injection has to finish before the presenter is touched, and `presenter.view`
 * must be set before `loadProData`. Pending presenter subscriptions are cleared on every pause.
 */
package velrato.android.virtuagym.presentation.screen.coach.client.pro.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import velrato.android.common.data.Language
import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.branding.AccentColor
import velrato.android.common.extensions.showBottomSheet
import velrato.android.common.presentation.base.BaseActivity
import velrato.android.common.presentation.image.loader.ImageLoader
import velrato.android.common.presentation.image.loader.ImageQualityPath
import velrato.android.common.presentation.widget.dialog.DialogFactory
import velrato.android.common.presentation.widget.dialog.loading.LoadingDialog
import velrato.android.ui.activity.presentation.widget.monthcalendar.MonthCalendarBottomSheetFragment
import velrato.android.ui.activity.presentation.widget.monthcalendar.MonthCalendarSetup
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.base.FitnessBaseActivity
import velrato.android.virtuagym.presentation.screen.coach.client.pro.presenter.ClubMemberProDetailPresenter
import velrato.android.virtuagym.pro.base54.R

import java.text.DateFormat
import java.util.Calendar
import java.util.Date

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_coach_client_pro.*

@SuppressLint("RestrictedApi")
class ClubMemberProDetailActivity : FitnessBaseActivity(), ClubMemberProDetailPresenter.View {
    // Filled by `Injector` in `onCreate`. Reading it before that injection throws, because it is
    // `lateinit`.
    @Inject
    lateinit var presenter: ClubMemberProDetailPresenter

    @Inject
    lateinit var accent: AccentColor

    @Inject
    lateinit var dialogFactory: DialogFactory

    @Inject
    lateinit var imageLoader: ImageLoader

    // Holds the dialog created by the latest `showLoading` call so that `dismissLoading` can close
    // it. It stays null until `showLoading` runs, so an earlier dismiss does nothing.
    private var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coach_client_pro)
        // Injection runs before any presenter or injected field is read. The listener lambdas
        // below read `presenter` only when they fire, but the direct reads further down need it
        // already set.
        Injector.obtain(this).inject(this)

        setSupportActionBar(toolbar)
        displayCancel(toolbar)
        toolbar.title = getString(R.string.pro_account)
        setSystemUI(BaseActivity.SystemUiDisplayOptions.WHITE_STATUSBAR_REGULAR_NAV)
        setNavigationBarColor(R.color.white_fifty_percent_alpha, screen_container)

        ViewCompat.setBackgroundTintList(start_date, ColorStateList.valueOf(getDisabledTextColor()))
        start_date.setOnClickListener { presenter.onStartDateClicked() }
        // The picker opens both on tap and when the field gains focus, so reaching it by focus
        // also goes through the presenter.
        start_date.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) presenter.onStartDateClicked() }
        ViewCompat.setBackgroundTintList(end_date, ColorStateList.valueOf(getDisabledTextColor()))
        end_date.setOnClickListener { presenter.onEndDateClicked() }
        end_date.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) presenter.onEndDateClicked() }
        clear_button.setColorFilter(getDisabledTextColor(), PorterDuff.Mode.SRC_ATOP)
        clear_button.setOnClickListener { presenter.onClearEndDateClicked() }

        // The view is attached before loading starts, so callbacks made while `loadProData` runs
        // have a target.
        val presenter = presenter
        presenter.view = this
        presenter.loadProData(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The save menu is inflated into the toolbar itself, not into the `menu` argument.
        toolbar.inflateMenu(R.menu.menu_save)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the save item is handled. The method returns false in every case, including after a
        // save is started.
        if (item.itemId == R.id.menu_save) {
            presenter.saveUpdatedProStatus()
        }
        return false
    }

    public override fun onPause() {
        super.onPause()

        // Stops pending presenter work from reaching the view while paused. `onResume` does not
        // reload, so `loadProData` runs only from `onCreate`.
        presenter.subscriptions.clear()
    }

    override fun onResume() {
        super.onResume()

        presenter.analyticsInteractor.trackScreen(AnalyticsScreen.CLIENT_PRO_DETAIL)
    }

    override fun setProSwitchOff() {
        // The listener is removed before `isChecked` is changed, so a change made by the presenter
        // does not call `onProSwitchChanged` and loop back into it. `bindProSwitch` attaches the
        // listener again afterwards.
        pro_switch.setOnCheckedChangeListener(null)
        pro_switch.isChecked = false
        bindProSwitch()
    }

    override fun setProSwitchOn() {
        pro_switch.setOnCheckedChangeListener(null)
        pro_switch.isChecked = true
        bindProSwitch()
    }

    fun bindProSwitch() {
        // Tapping anywhere on the container toggles the switch, and that change reaches the
        // presenter through the checked-change listener.
        pro_switch_container.setOnClickListener { pro_switch.toggle() }
        pro_switch.setOnCheckedChangeListener { _, isChecked -> presenter.onProSwitchChanged(isChecked) }
    }

    override fun setStartDate(startDate: Date?) {
        // The hint animation is turned off while the text is replaced, so the floating label jumps
        // straight to its place. A null date clears the field, and the hint returns.
        start_date_container.isHintAnimationEnabled = false
        if (startDate != null) {
            start_date.setText(formatDate(startDate))
        } else {
            start_date.text = null
        }
        start_date_container.isHintAnimationEnabled = true
    }

    // The fields are made fully transparent but stay in the layout, so nothing around them shifts.
    override fun disableDateFields() {
        start_date.isClickable = false
        end_date.isClickable = false
        start_date_container.alpha = 0f
        end_date_container.alpha = 0f
    }

    override fun enableDateFields() {
        start_date.isClickable = true
        end_date.isClickable = true
        start_date_container.alpha = 1f
        end_date_container.alpha = 1f
    }

    // Alpha is reset to 1 before each fade, so the 200 ms animation always runs from fully visible
    // to hidden, even if the fields were already hidden.
    override fun hideDateFieldsAnimated() {
        start_date.isClickable = false
        end_date.isClickable = false
        start_date_container.alpha = 1f
        start_date_container.animate().alpha(0f).setDuration(200).start()
        end_date_container.alpha = 1f
        end_date_container.animate().alpha(0f).setDuration(200).start()
    }

    // This mirrors `hideDateFieldsAnimated`: the fields start at alpha 0 and always run a full
    // fade-in.
    override fun showDateFieldsAnimated() {
        start_date.isClickable = true
        end_date.isClickable = true
        start_date_container.alpha = 0f
        start_date_container.animate().alpha(1f).setDuration(200).start()
        end_date_container.alpha = 0f
        end_date_container.animate().alpha(1f).setDuration(200).start()
    }

    override fun showClearButton() {
        clear_button.visibility = View.VISIBLE
    }

    override fun hideClearButton() {
        clear_button.visibility = View.GONE
    }

    override fun setEndDate(endDate: Date?) {
        end_date_layout.isHintAnimationEnabled = false
        if (endDate != null) {
            end_date.setText(formatDate(endDate))
        } else {
            end_date.text = null
        }
        end_date_layout.isHintAnimationEnabled = true
    }

    fun getDisabledTextColor(): Int {
        return ContextCompat.getColor(this, R.color.fg_text_disabled)
    }

    // The wreath only fades, while its scale returns to 1. The label shrinks to 0 along with its
    // fade. A `ViewPropertyAnimator` keeps its start delay and interpolator for later animations,
    // so the zero delay and linear interpolator here undo the 200 ms delay and overshoot set by
    // `animateProBadgeIn`.
    override fun animateProBadgeOut() {
        pro_wreath.animate()
            .alpha(0f)
            .scaleY(1f)
            .scaleX(1f)
            .setDuration(200L)
            .start()

        stars.animate()
            .alpha(0f)
            .setDuration(200L)
            .start()

        pro_label.animate()
            .alpha(0f)
            .scaleY(0f)
            .scaleX(0f)
            .setStartDelay(0)
            .setInterpolator(LinearInterpolator())
            .setDuration(200L)
            .start()
    }

    // The starting values are set explicitly, so the entry animation always begins from hidden,
    // even if an earlier animation was cut off. The label starts 200 ms late, after the wreath and
    // stars have finished. An overshoot tension of 3 makes its scale go past 1 before it settles.
    override fun animateProBadgeIn() {
        pro_label.alpha = 0f
        pro_label.scaleX = 0f
        pro_label.scaleY = 0f
        pro_label.animate()
            .alpha(1f)
            .scaleY(1f)
            .scaleX(1f)
            .setStartDelay(200L)
            .setInterpolator(OvershootInterpolator(3f))
            .setDuration(200L)
            .start()

        pro_wreath.alpha = 0f
        pro_wreath.scaleX = 0.8f
        pro_wreath.scaleY = 0.8f
        pro_wreath.animate()
            .alpha(1f)
            .scaleY(1f)
            .scaleX(1f)
            .setDuration(200L)
            .start()

        stars.alpha = 0f
        stars.animate()
            .alpha(1f)
            .setDuration(200L)
            .start()
    }

    // These are the instant versions of the badge animations, with no transition.
    override fun showProBadge() {
        pro_wreath.alpha = 1f
        pro_label.alpha = 1f
        stars.alpha = 1f
    }

    override fun hideProBadge() {
        pro_wreath.alpha = 0f
        pro_label.alpha = 0f
        stars.alpha = 0f
    }

    override fun showMemberImage(url: String) {
        imageLoader.load(
            url,
            ImageQualityPath.CLUB_MEMBER_THUMB_220_220
        ).into(image)
    }

    // The `Calendar` is converted to a `Timestamp` and passed with both dates into
    // `MonthCalendarSetup`. The picked day goes back to `presenter.updateStartDate`, which decides
    // which view updates follow.
    override fun showStartOnDateDialog(selectedDate: Calendar, startDate: Timestamp, endDate: Timestamp?) {
        val timestamp = Timestamp.fromMillis(selectedDate.timeInMillis)
        val calendarSetup = MonthCalendarSetup(timestamp, startDate, endDate)
        val bottomSheet = MonthCalendarBottomSheetFragment.newInstanceAsDatePicker(calendarSetup) {
            presenter.updateStartDate(it.calendar)
        }
        bottomSheet.showBottomSheet(screen_container)
    }

    // Only the start date goes into the setup here, with null in the third position. The result is
    // handled by `presenter.updateEndDate`.
    override fun showEndDateDialog(date: Calendar, startDate: Timestamp) {
        val timestamp = Timestamp.fromMillis(date.timeInMillis)
        val calendarSetup = MonthCalendarSetup(timestamp, startDate, null)
        val bottomSheet = MonthCalendarBottomSheetFragment.newInstanceAsDatePicker(calendarSetup) {
            presenter.updateEndDate(it.calendar)
        }
        bottomSheet.showBottomSheet(screen_container)
    }

    override fun showLoading() {
        // A new dialog is built on every call. It cannot be cancelled, so only `dismissLoading`
        // closes it.
        loadingDialog = LoadingDialog(this, R.string.club_member_pro_loading)
        loadingDialog?.setProgressBarBackgroundColor(accent.getColor())
        loadingDialog?.setCancelable(false)
        loadingDialog?.show()
    }

    override fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    override fun closeScreen() {
        finish()
    }

    override fun showSaveError() {
        dialogFactory.createErrorDialog(R.string.general_save_error).show()
    }

    override fun getLocalMemberId(): Long {
        // Returns 0 when the extra is missing, for example when the activity is started without
        // `getIntent`.
        return intent.getLongExtra(EXTRA_LOCAL_MEMBER_ID, 0L)
    }

    companion object {
        private const val EXTRA_LOCAL_MEMBER_ID = "extra_local_member_id"

        /**
         * Building the intent here keeps the extra key the same one that `getLocalMemberId` reads.
         */
        fun getIntent(context: Context, clubMemberId: Long): Intent =
            Intent(context, ClubMemberProDetailActivity::class.java).putExtra(EXTRA_LOCAL_MEMBER_ID, clubMemberId)
    }

    fun formatDate(date: Date): String {
        // Uses the SHORT date style in the locale from `Language.getLocale()`, and creates a new
        // formatter on each call.
        val dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Language.getLocale())
        return dateFormat.format(date)
    }
}
