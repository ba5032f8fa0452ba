/*
 * Shows a month-by-month calendar in a bottom sheet that opens fully expanded, either as a plain
 * calendar or, in picker mode, as a date picker with a confirm button. The companion builds an
 * instance by storing a serializable setup in the arguments and wiring a callback into the
 * listener field. onViewCreated reads that setup, builds a pager adapter over it, jumps the
 * ViewPager2 to the selected month's page and keeps the title and previous/next buttons in step
 * with the visible page. The setup's optional min and max dates hide the navigation buttons, and
 * those button states in turn block swiping past the bounds. Every dismissal path clears the
 * listener, so a result must be reported before dismissing.
 */
package velrato.android.ui.activity.presentation.widget.monthcalendar

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.conversion.DateFormatter
import velrato.android.common.domain.model.club.ClubFeatures
import velrato.android.common.domain.model.club.feature.ClubFeatureOption
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.invisible
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.widget.button.BrandAwareRaisedButton
import velrato.android.logging.Logger
import velrato.android.ui.activity.injection.InjectorActivityUI
import velrato.android.virtuagym.pro.base54.R

import java.util.Calendar

import javax.inject.Inject

import kotlin.math.abs

class MonthCalendarBottomSheetFragment : BottomSheetDialogFragment() {
    companion object {
        private const val EXTRA_SETUP = "extra_setup"

        lateinit var lastSelectedDate: Timestamp
        /** The plain month calendar (calendar mode) on [selectedDate]. */
        fun newInstance(selectedDate: Timestamp, listener: (date: Timestamp) -> Unit) =
            create(MonthCalendarSetup(selectedDate, null, null), listener)

        /** Switches the setup to picker mode. */
        fun newInstanceAsDatePicker(setup: MonthCalendarSetup, listener: (date: Timestamp) -> Unit): MonthCalendarBottomSheetFragment {
            // Changes the caller's setup object itself, so the same instance that is serialized
            // into the arguments carries picker mode.
            setup.isPickerMode = true
            return create(setup, listener)
        }

        /** Records the setup's date in the shared lastSelectedDate, which is overwritten by every new instance. */
        private fun create(setup: MonthCalendarSetup, listener: (date: Timestamp) -> Unit): MonthCalendarBottomSheetFragment {
            lastSelectedDate = setup.selectedDate
            // The listener is only assigned as a field and is not part of the arguments bundle, so
            // it lives in this instance alone.
            return MonthCalendarBottomSheetFragment().apply {
                this.arguments = Bundle().apply {
                    this.putSerializable(EXTRA_SETUP, setup)
                }
                val fragment = this
                this.listener = object : Listener {
                    override fun onDateSelected(date: Timestamp) {
                        listener(date)
                    }

                    // Cancelling only closes the sheet, and dismiss() clears the listener, so no
                    // further date is reported.
                    override fun onCancelled() {
                        fragment.dismiss()
                    }
                }
            }
        }
    }

    interface Listener {
        fun onDateSelected(date: Timestamp)
        fun onCancelled()
    }

    @Inject lateinit var clubFeatures: ClubFeatures
    @Inject lateinit var dateFormatter: DateFormatter
    /**
     * Read once, on first access to setup. It yields null when there are no arguments or no entry
     * under EXTRA_SETUP, which onViewCreated treats as a reason to close.
     */
    private val setupLazy = lazy { arguments?.getSerializable(EXTRA_SETUP) as MonthCalendarSetup? }

    override fun getTheme() = R.style.BottomSheetDialogTheme

    var listener: Listener? = null
    lateinit var adapter: ActivityCalendarPagerAdapter

    val setup: MonthCalendarSetup? by setupLazy

    /**
     * Each of these three close paths drops the listener before closing, so a late tap or button
     * click can no longer reach the caller.
     */
    override fun onCancel(dialog: DialogInterface) {
        listener = null
        super.onCancel(dialog)
    }

    override fun dismiss() {
        listener = null
        super.dismiss()
    }

    override fun dismissAllowingStateLoss() {
        listener = null
        super.dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), R.style.BottomSheetDialogTheme)
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)?.let {
                // A peek height above any screen height makes the collapsed state already show the
                // whole sheet.
                BottomSheetBehavior.from(it).peekHeight = 10_000 // bottom sheet always expanded
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                bottomSheetDialog.window?.navigationBarColor =
                    ContextCompat.getColor(bottomSheetDialog.context, android.R.color.black)
            }
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_diary_month_calendar, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This path closes and returns before injection, so clubFeatures and dateFormatter stay
        // uninitialised on it.
        if (setup == null) {
            Logger.d("fragment was GC'ed")
            dismissAllowingStateLoss()
            return
        }

        // Injection must come before the clubFeatures checks and updateTitle below, which read the
        // injected fields.
        InjectorActivityUI.obtain(this)
                .inject(this)

        setup?.let {
            adapter = ActivityCalendarPagerAdapter(activity!!, it)

            adapter.listener = object : ActivityCalendarPagerAdapter.Listener {
                override fun onDateTapped(date: Timestamp) {
                    // The date is reported before dismiss(), because dismiss() clears the
                    // listener.
                    listener?.onDateSelected(date)
                    dismiss()
                }
            }

            val viewPager: ViewPager2 = requireView().findViewById(R.id.view_pager)
            viewPager.adapter = adapter

            // The initial position of the view pager needs to correspond to the selected date
            val selectedDate = it.selectedDate
            val today = Timestamp.now().startOfDay()
            val todaysCalendar = today.calendar
            val todaysMonth = todaysCalendar.get(Calendar.MONTH)
            val todaysYear = todaysCalendar.get(Calendar.YEAR)

            val selectedDateCalendar = selectedDate.calendar
            val selectedMonth = selectedDateCalendar.get(Calendar.MONTH)
            val selectedYear = selectedDateCalendar.get(Calendar.YEAR)

            val yearDifference = abs(todaysYear - selectedYear)
            val isSelectedDateBeforeToday = selectedDateCalendar.timeInMillis < todaysCalendar.timeInMillis

            // Calendar.MONTH is zero-based. Example: today's month 2 and a selected month 10 of
            // the previous year give yearDifference 1 and 12 - 10 + 2 = 4, so offset -4. A
            // selected month 1 of the next year with today's month 10 gives 12 - 10 + 1 = 3, so
            // offset +3. An earlier day of the current month gives 0.
            val numberOfMonthsDelta: Int = if (isSelectedDateBeforeToday) {
                (yearDifference * 12) - selectedMonth + todaysMonth
            } else {
                (yearDifference * 12) - todaysMonth + selectedMonth
            }
            val offset = if (isSelectedDateBeforeToday) -1 * numberOfMonthsDelta else numberOfMonthsDelta

            // Pages are counted from the adapter's start position, which shows the current month
            val item = adapter.startPosition + offset
            // The page callback is registered only after this jump, so it is not notified of it.
            // The title and buttons for the selected date are set explicitly further down instead.
            requireView().findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(item, false)

            val fragment = this
            val callback = object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // The left bound counts as touched when the previous button is hidden, which
                    // updateNavigationButtons does at minDate, and the scroll offset is above one
                    // half. The right bound uses the hidden next button and an offset below one
                    // half.
                    val isTouchingBoundsLeft = fragment.requireView()
                            .findViewById<View>(R.id.previous_button).visibility != View.VISIBLE &&
                            positionOffset > 0.5f
                    val isTouchingBoundsRight = fragment.requireView()
                            .findViewById<View>(R.id.next_button).visibility != View.VISIBLE &&
                            positionOffset < 0.5f

                    if (isTouchingBoundsLeft || isTouchingBoundsRight) {
                        // Prevent scrolling beyond min/max date
                        val viewPager = fragment.requireView().findViewById<ViewPager2>(R.id.view_pager)
                        // Disabling input cuts off the running drag, and the pager snaps back to
                        // its current page without animation. Input comes back 200 ms later; the
                        // delayed action looks the pager up through view?, so it does nothing if
                        // the view is gone by then.
                        viewPager.isUserInputEnabled = false
                        viewPager.setCurrentItem(viewPager.currentItem, false)
                        viewPager.postDelayed({
                            fragment.view?.findViewById<ViewPager2>(R.id.view_pager)?.isUserInputEnabled = true
                        }, 200)
                    }
                }

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Maps the page position back to a date through the adapter; the title and
                    // button state follow from that date.
                    val date = fragment.adapter.getTimestamp(position)
                    fragment.updateTitle(date)
                    fragment.updateNavigationButtons(date)
                }
            }
            fragment.requireView().findViewById<ViewPager2>(R.id.view_pager).registerOnPageChangeCallback(callback)
        }

        // Needed because the initial jump above happened before the page callback existed.
        setup?.let { updateNavigationButtons(it.selectedDate) }

        // Calendar mode
        val isPickerMode = setup?.isPickerMode == true
        // In picker mode both legend entries are hidden. In calendar mode each follows its club
        // feature: exercise is hidden when that feature is disabled, booking when SCHEDULE is not
        // enabled.
        if (isPickerMode || clubFeatures.isExerciseFeatureDisabled()) {
            requireView().findViewById<View>(R.id.exercise_image).gone()
            requireView().findViewById<View>(R.id.exercise_label).gone()
        }
        if (isPickerMode || !clubFeatures.isFeatureEnabled(ClubFeatureOption.SCHEDULE)) {
            requireView().findViewById<View>(R.id.booking_image).gone()
            requireView().findViewById<View>(R.id.booking_label).gone()
        }

        // Date picker mode
        if (setup?.isPickerMode == true) {
            requireView().findViewById<View>(R.id.action_button).visible()
            requireView().findViewById<BrandAwareRaisedButton>(R.id.action_button).setOnClickListener {
                // Reports the date the adapter gives for the page currently shown, not a tapped
                // day, then closes. Reporting comes first because closing clears the listener.
                listener?.onDateSelected(adapter.getTimestamp(requireView().findViewById<ViewPager2>(R.id.view_pager).currentItem))
                dismissAllowingStateLoss()
            }
        }

        setup?.let { updateTitle(it.selectedDate) }
    }

    fun updateTitle(date: Timestamp) {
        // Uses the _JANUARY format and appends the year only when the date lies outside the
        // current year.
        var title = dateFormatter.getDate(DateFormatter.DateFormat._JANUARY, date)
        if (!date.isCurrentYear()) {
            title += " ${date.year()}"
        }
        requireView().findViewById<TextView>(R.id.title).text = title
    }

    fun updateNavigationButtons(currentDate: Timestamp) {
        setup?.let {
            // The previous button is hidden when the start of currentDate is on or before minDate;
            // with no minDate it always stays visible. onPageScrolled reads this visibility to
            // block swiping past the bound.
            val currentDateWithoutTimeOfDay = currentDate.startOfDay()
            if (it.minDate != null &&
                    (currentDateWithoutTimeOfDay.isBefore(it.minDate) || currentDateWithoutTimeOfDay.isSameDay(it.minDate))) {
                requireView().findViewById<ImageView>(R.id.previous_button).setOnClickListener(null)
                // invisible() keeps the button's space in the layout, and its click listener is
                // removed, so it is attached again when the button reappears.
                requireView().findViewById<View>(R.id.previous_button).invisible()
            } else {
                requireView().findViewById<View>(R.id.previous_button).visible()
                // A click listener is attached only when none is present, so the repeated calls on
                // each page change neither stack nor replace it.
                if (!requireView().findViewById<ImageView>(R.id.previous_button).hasOnClickListeners()) {
                    requireView().findViewById<ImageView>(R.id.previous_button).setOnClickListener {
                        // Moves one page back with animation, which fires onPageSelected and so
                        // calls this method again for the new page.
                        requireView().findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(requireView().findViewById<ViewPager2>(R.id.view_pager).currentItem - 1, true)
                    }
                }
            }
        }
        setup?.let {
            // The next button uses the end of currentDate instead and hides when it is on or after
            // maxDate; with no maxDate it always stays visible.
            val currentDateWithoutTimeOfDay = currentDate.endOfDay()
            if (it.maxDate != null &&
                    (currentDateWithoutTimeOfDay.isAfter(it.maxDate) || currentDateWithoutTimeOfDay.isSameDay(it.maxDate))) {
                requireView().findViewById<ImageView>(R.id.next_button).setOnClickListener(null)
                requireView().findViewById<View>(R.id.next_button).invisible()
            } else {
                requireView().findViewById<View>(R.id.next_button).visible()
                if (!requireView().findViewById<ImageView>(R.id.next_button).hasOnClickListeners()) {
                    requireView().findViewById<ImageView>(R.id.next_button).setOnClickListener {
                        // Moves one page forward with animation, which fires onPageSelected and so
                        // calls this method again for the new page.
                        requireView().findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(requireView().findViewById<ViewPager2>(R.id.view_pager).currentItem + 1, true)
                    }
                }
            }
        }
    }
}
