/*
 * Shows a week's schedule as one vertical list of day headers and events, tied to a week pager
 * above it, with an optional day pager, filter buttons, tip cards and a month date picker. The
 * activity implements SchedulePresenter.View: onCreate builds the adapters and listeners, attaches
 * itself to the presenter, sets the presenter's week position and selected day from the intent,
 * and only then calls startInitialLoad. The presenter then drives the screen through callbacks
 * such as showLoading, showItems, the empty-state methods and updateEvent. Scrolling the list
 * updates the sticky header and the week pager, and week pager changes go back to the presenter
 * through changeSelectedDate. The items copy, the isScrollingToDay flag and the cached bottom
 * padding are shared between the scroll listener and those callbacks.
 */
package velrato.android.virtuagym.presentation.screen.schedule.overview.view

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import velrato.android.common.VelratoAppBase
import velrato.android.common.data.Language
import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.branding.AccentColor
import velrato.android.common.extensions.dpToPx
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.hideKeyboardOnScroll
import velrato.android.common.extensions.onClickNoDouble
import velrato.android.common.extensions.setToolbarShadow
import velrato.android.common.extensions.showBottomSheet
import velrato.android.common.extensions.tintWithColor
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.adapter.ListItem
import velrato.android.common.presentation.base.BaseActivity
import velrato.android.common.presentation.widget.filterbottomsheet.BottomSheetFilterOptionAdapter
import velrato.android.common.presentation.widget.filterbottomsheet.BottomSheetFilterOptionFragment
import velrato.android.common.presentation.widget.filterbottomsheet.BottomSheetFilterOptionItem
import velrato.android.common.presentation.widget.filterbutton.BrandAwareFilterButton
import velrato.android.common.presentation.widget.loader.BrandAwareLoader
import velrato.android.common.presentation.widget.nocontent.NoContentView
import velrato.android.common.presentation.widget.toolbar.BrandAwareToolbar
import velrato.android.ui.activity.presentation.widget.monthcalendar.MonthCalendarBottomSheetFragment
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.domain.extensions.findFragmentAt
import velrato.android.virtuagym.domain.model.schedule.ScheduleEvent
import velrato.android.virtuagym.presentation.base.FitnessBaseActivity
import velrato.android.virtuagym.presentation.screen.schedule.overview.model.ScheduleFilterInteractor
import velrato.android.virtuagym.presentation.screen.schedule.overview.model.ScheduleFilterModel
import velrato.android.virtuagym.presentation.screen.schedule.overview.model.item.ScheduleEmptyItem
import velrato.android.virtuagym.presentation.screen.schedule.overview.model.item.ScheduleEventItem
import velrato.android.virtuagym.presentation.screen.schedule.overview.model.item.ScheduleHeaderItem
import velrato.android.virtuagym.presentation.screen.schedule.overview.presenter.SchedulePresenter
import velrato.android.virtuagym.presentation.screen.schedule.overview.view.daymode.presenter.ScheduleDayPresenter
import velrato.android.virtuagym.presentation.screen.schedule.overview.view.daymode.view.ScheduleDayAdapter
import velrato.android.virtuagym.presentation.screen.schedule.overview.view.daymode.view.ScheduleDayFragment
import velrato.android.virtuagym.presentation.widget.card.coach.tabtip.TipCard
import velrato.android.virtuagym.presentation.widget.recyclerview.ViewPagerLinkableRecyclerView
import velrato.android.virtuagym.presentation.widget.weekpager.WeekPager
import velrato.android.virtuagym.pro.base54.R

import java.util.Calendar

import javax.inject.Inject

import kotlin.math.ceil

// arguments
private const val EXTRA_START_DATE = "extra_start_date"
/**
 * Read as a nullable serializable, so a launch without a preset filter yields null rather than
 * failing.
 */
private const val EXTRA_PRESET_FILTER = "extra_preset_filter"
/**
 * Read with getLongExtra, so a missing club id comes back as 0.
 */
private const val EXTRA_CLUB_ID = "extra_club_id"

// launch codes
private const val REQUEST_CODE_SCHEDULE_ACTIVITY = 24

// padding
private const val LIST_EMPTY_ITEM_COLLAPSED_BOTTOM_PADDING_DP = 8
/**
 * This and the collapsed empty-item padding are subtracted when the list's bottom padding is sized
 * in onScrolled.
 */
private const val LIST_FOOTER_BOTTOM_PADDING_DP = 48
/**
 * Applied as both the top and the bottom padding of the no-content view in showEmptyState.
 */
private const val NO_CONTENT_VIEW_OFFSET_DP = 48

/**
 * Key of the event inside the "extra_flow_data" bundle of a returned result, read in
 * onActivityResult.
 */
private const val KEY_EXTRA_EVENT = "extra_event"

class ScheduleActivity : FitnessBaseActivity(), SchedulePresenter.View {

    // Injection
    @Inject
    lateinit var presenter: SchedulePresenter

    /**
     * Tints the staff schedule and calendar menu icons on every onPrepareOptionsMenu.
     */
    @Inject
    lateinit var accentColor: AccentColor

    companion object

    // UI
    private var showStaffSchedule = false
    /**
     * Created in onCreate before the scroll listener or any presenter callback can read it.
     */
    private lateinit var eventAdapter: ScheduleEventAdapter
    /**
     * Assigned only in setupDayPager, so scrollDayPagerTo checks isInitialized before using it.
     */
    private lateinit var dayPagerAdapter: ScheduleDayAdapter
    /**
     * True while the code scrolls the list itself; onScrolled then skips moving the week pager, so
     * a programmatic scroll does not also change the selected day. Reset when the list goes idle
     * and at the end of showItems.
     */
    private var isScrollingToDay = false
    /**
     * Null means the bottom padding still has to be measured; showItems resets it so each new list
     * is measured again.
     */
    private var listBottomPadding: Int? = null
    /**
     * Copy of the list given to the adapter; scrollToSelectedHeader searches it and updateEvent
     * rebuilds it.
     */
    private var items: List<ListItem> = mutableListOf()
    /**
     * One bottom sheet instance reused by every showFilterOptions call; each call sets it up
     * again.
     */
    private var filterFragment = BottomSheetFilterOptionFragment()
    /**
     * Makes the jump to today's next future event happen on the first showItems only.
     */
    private var isFirstLoad = true

    /**
     * Read from the intent on every access; the extra must be present, because a null result
     * cannot be cast to the non-null Timestamp.
     */
    override val startDate: Timestamp
        get() = intent.getSerializableExtra(EXTRA_START_DATE) as Timestamp

    override val presetFilter: ScheduleFilterModel?
        get() = intent.getSerializableExtra(EXTRA_PRESET_FILTER) as ScheduleFilterModel?

    override val clubId: Long
        get() {
            return intent.getLongExtra(EXTRA_CLUB_ID, 0L)
        }

    /**
     * Recomputed on every access by asking the week pager for the page that holds startDate.
     */
    override val startWeekPosition: Int
        get() = findViewById<WeekPager>(R.id.week_pager).mapTimestampToPosition(startDate)

    override fun setStaffScheduleVisible(visible: Boolean) {
        showStaffSchedule = visible
        // Rebuilds the menu so onPrepareOptionsMenu reads the new showStaffSchedule value.
        invalidateOptionsMenu()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_schedule)
        // Injection runs before any use of presenter or accentColor below.
        Injector.obtain(this).inject(this)
        setSupportActionBar(findViewById<BrandAwareToolbar>(R.id.toolbar))
        displayBackArrow(findViewById<BrandAwareToolbar>(R.id.toolbar))
        // Coaches get the client schedule title; everyone else gets the plain schedule title.
        findViewById<BrandAwareToolbar>(R.id.toolbar).setTitle(if (userDetails.isCoach()) R.string.client_schedule else R.string.schedule)
        findViewById<BrandAwareToolbar>(R.id.toolbar).setToolbarShadow()
        setSystemUI(BaseActivity.SystemUiDisplayOptions.WHITE_STATUSBAR_LIGHT_TRANSPARENT_NAV)

        setNavigationBarColor(R.color.white_fifty_percent_alpha, findViewById<ConstraintLayout>(R.id.screen_container))

        eventAdapter = ScheduleEventAdapter(
                object : ScheduleEventDelegateAdapter.ViewHolder.ScheduleEventListener {
                    override fun onEventClicked(event: ScheduleEvent) {
                        presenter.onEventSelected(event)
                    }
                },
                object : ScheduleWeekEndItemDeletegateAdapter.ViewHolder.WeekEndItemListener {
                    // Moves one week ahead, then sets the weekday to the locale's first day of the
                    // week, which gives that week's start. For example, with Monday as the first
                    // day, a selected Wednesday becomes the following Wednesday and then that
                    // week's Monday.
                    override fun selectNextWeekStart() {
                        var nextWeekStart = findViewById<WeekPager>(R.id.week_pager).currentSelectedDay
                        val calendar = nextWeekStart.calendar
                        calendar.add(Calendar.WEEK_OF_YEAR, 1)
                        val today = Timestamp.now()
                        calendar.set(Calendar.DAY_OF_WEEK, today.calendar.getFirstDayOfWeek())
                        nextWeekStart = Timestamp(calendar.timeInMillis)
                        // Sends the computed start date to the week pager through selectDay.
                        this@ScheduleActivity.selectDay(nextWeekStart)
                    }
                }
        )

        // Link the list scrolling to the week pager
        findViewById<ViewPagerLinkableRecyclerView>(R.id.list).viewPager = findViewById<WeekPager>(R.id.week_pager).findViewById<ViewPager2>(R.id.view_pager)

        // monitor scroll position
        findViewById<ViewPagerLinkableRecyclerView>(R.id.list).addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

                // Ends a programmatic scroll, so later user scrolls move the week pager again.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isScrollingToDay = false
                }

                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager

                // check which item is visible at the top of the list
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                // findFirstVisibleItemPosition returns -1 when nothing is visible, so the title
                // and date update are skipped.
                if (firstVisibleItemPosition >= 0) {
                    val item = eventAdapter.data[firstVisibleItemPosition]
                    // Headers give their own title, and events and empty items give their header's
                    // title. An event with no header clears the text, and any other item type
                    // keeps the current text.
                    val title = when (item) {
                        is ScheduleHeaderItem -> item.title
                        is ScheduleEventItem -> item.header?.title ?: ""
                        is ScheduleEmptyItem -> item.header.title
                        else -> findViewById<TextView>(R.id.sticky_header).text
                    }
                    findViewById<TextView>(R.id.sticky_header).text = title

                    // Grab the date of the top item, only when the list isn't being scrolled to a day
                    val topVisibleItemDate = when (item) {
                        is ScheduleHeaderItem -> item.date
                        is ScheduleEventItem -> item.header?.date
                        is ScheduleEmptyItem -> item.header.date
                        else -> null
                    }
                    // A date is pushed to the week pager only for header-backed items and only
                    // when the code is not scrolling to a day itself.
                    if (topVisibleItemDate != null && !isScrollingToDay) {
                        // Highlight the selected date
                        findViewById<WeekPager>(R.id.week_pager).scrollToDay(topVisibleItemDate)
                    }
                }

                // figure out the proper padding value for the bottom of the list, we don't have that information until the list has been drawn completely onto the screen
                if (listBottomPadding == null) {
                    // Measurement waits until the item at itemCount - 3 is on screen. If its view
                    // is not laid out yet, findViewByPosition returns null and the next scroll
                    // tries again.
                    val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                    val thirdToLastItemPosition = eventAdapter.itemCount - 3
                    if (lastVisibleItemPosition >= thirdToLastItemPosition) {
                        val thirdToLastItem = layoutManager.findViewByPosition(thirdToLastItemPosition)
                        if (thirdToLastItem != null) {
                            val listFooterBottomPadding = LIST_FOOTER_BOTTOM_PADDING_DP.dpToPx(this@ScheduleActivity)
                            val emptyItemTopPadding = LIST_EMPTY_ITEM_COLLAPSED_BOTTOM_PADDING_DP.dpToPx(this@ScheduleActivity)
                            // Bottom padding is sized so the last day's header can still scroll to
                            // the top: list height minus sticky header, minus the item at
                            // itemCount - 3, minus the collapsed empty-item padding and the footer
                            // padding, plus 4 px. For example, a 1600 px list, a 100 px sticky
                            // header, a 300 px item, and 8 dp and 48 dp at density 3 (24 and 144
                            // px) give 1600 - 100 - 300 - 24 - 144 + 4 = 1036 px.
                            listBottomPadding = findViewById<ViewPagerLinkableRecyclerView>(R.id.list).getMeasuredHeight() - findViewById<TextView>(R.id.sticky_header).getMeasuredHeight() - thirdToLastItem.getMeasuredHeight() - emptyItemTopPadding - listFooterBottomPadding + 4
                            // Keeps the other paddings and replaces only the bottom one. Because
                            // listBottomPadding is no longer null, this runs once per list until
                            // showItems clears it.
                            findViewById<ViewPagerLinkableRecyclerView>(R.id.list).setPadding(findViewById<ViewPagerLinkableRecyclerView>(R.id.list).getPaddingLeft(), findViewById<ViewPagerLinkableRecyclerView>(R.id.list).getPaddingTop(), findViewById<ViewPagerLinkableRecyclerView>(R.id.list).getPaddingRight(), listBottomPadding!!)
                        }
                    }
                }

                super.onScrolled(recyclerView, dx, dy)
            }
        })
        // The scroll listener casts the layout manager to LinearLayoutManager, so this must stay a
        // LinearLayoutManager.
        findViewById<ViewPagerLinkableRecyclerView>(R.id.list).layoutManager = LinearLayoutManager(this)
        findViewById<ViewPagerLinkableRecyclerView>(R.id.list).adapter = eventAdapter
        findViewById<ViewPagerLinkableRecyclerView>(R.id.list).hideKeyboardOnScroll()

        // The start date is selected before the date listener below is registered.
        findViewById<WeekPager>(R.id.week_pager).selectDay(startDate)
        findViewById<WeekPager>(R.id.week_pager).setOnDateChangeListener(object : WeekPager.DateChangedListener {
            // A page change, such as swiping to another week, reports the pager's current selected
            // day to the presenter.
            override fun onPageChanged(columnPosition: Int) {
                val newDay = findViewById<WeekPager>(R.id.week_pager).currentSelectedDay
                presenter.changeSelectedDate(newDay)
            }

            // A tap on a single date reports that date to the presenter directly.
            override fun onDateChanged(date: Timestamp) {
                presenter.changeSelectedDate(date)
            }
        })

        // The view is attached before any presenter state is set, and startInitialLoad runs last,
        // once the week position, selected day and optional day pager are ready.
        presenter.attachView(this)
        presenter.weekPosition = startWeekPosition
        presenter.currentSelectedDay = startDate
        // Stores the presenter's answer and rebuilds the menu so the staff schedule item matches
        // it.
        setStaffScheduleVisible(presenter.staffScheduleVisible())

        // Tip
        var showStaffScheduleTip = false
        if (presenter.staffScheduleVisible()) {
            // When the staff schedule is available, the presenter's current tip is dismissed, and
            // the staff tip is shown unless its preference (default true) was turned off.
            presenter.dismissTip()
            showStaffScheduleTip = VelratoAppBase.prefs.getBoolean("staff_schedule_tip_enabled", true)
        }
        if (showStaffScheduleTip) {
            showStaffScheduleTip()
        }

        // The day pager is built only in day mode; otherwise dayPagerAdapter stays uninitialised.
        if (presenter.isDayMode) {
            setupDayPager()
        }

        presenter.startInitialLoad()
    }

    override fun setupDayPager() {
        // Each day page asks the presenter for that day's events and passes item clicks to the
        // presenter.
        dayPagerAdapter = ScheduleDayAdapter(this, object : ScheduleDayFragment.Listener {
            override suspend fun getEventsForDay(day: Timestamp): ScheduleDayPresenter.EventDayResults? {
                return presenter.getEventsForDay(day)
            }

            override fun onItemClick(item: ScheduleEventItem) {
                presenter.onItemClicked(item)
            }
        })
        findViewById<ViewPager2>(R.id.day_pager).visible()
        findViewById<ViewPager2>(R.id.day_pager).adapter = dayPagerAdapter
        // Starts at the adapter's CENTER_POSITION without animation; offscreenPageLimit 2 keeps
        // two pages on each side created.
        findViewById<ViewPager2>(R.id.day_pager).setCurrentItem(ScheduleDayAdapter.CENTER_POSITION, false)
        findViewById<ViewPager2>(R.id.day_pager).offscreenPageLimit = 2
        findViewById<ViewPager2>(R.id.day_pager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Maps the selected page to its date and selects that date in the week pager,
                // which keeps the week pager in step with day swipes.
                selectDay(dayPagerAdapter.getDateForPosition(position))
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results from REQUEST_CODE_SCHEDULE_ACTIVITY are handled; any other request code is
        // ignored here.
        if (requestCode == REQUEST_CODE_SCHEDULE_ACTIVITY) {
            // The user registered or unregistered from an event, refresh the cached event and its appearance.
            when (resultCode) {
                // A positive result is passed on unchanged to this screen's caller, and this
                // screen closes.
                RESULT_OK -> {
                    setResult(RESULT_OK, data)
                    finish()
                }
                // A cancelled result acts only when it carries an event in the "extra_flow_data"
                // bundle; a missing bundle or a wrong type yields null and nothing happens.
                RESULT_CANCELED -> if (data != null) {
                    val bundle = data.getBundleExtra("extra_flow_data")
                    val event = bundle?.getSerializable(KEY_EXTRA_EVENT) as? ScheduleEvent
                    if (event != null) {
                        presenter.onRegisterOptionSelected(event)
                    }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_schedule, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_schedule_staff_schedule -> {
                // Both handled items return true; any other item goes to the superclass.
                presenter.openStaffSchedule()
            }
            R.id.menu_schedule_calendar -> {
                // Goes through the presenter's view reference, which in this activity leads to
                // showDatePicker below.
                presenter.view.showDatePicker()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Both items must exist in menu_schedule, because their icons are used without null
        // checks.
        val staffScheduleItem = menu.findItem(R.id.menu_schedule_staff_schedule)
        staffScheduleItem.isVisible = showStaffSchedule
        staffScheduleItem.icon.tintWithColor(accentColor.getColor())
        menu.findItem(R.id.menu_schedule_calendar).icon.tintWithColor(accentColor.getColor())
        return super.onPrepareOptionsMenu(menu)
    }

    override fun finish() {
        super.finish()
        // Sets the exit animation after every finish, including the one after a RESULT_OK result.
        overridePendingTransition(R.anim.push_in_from_background_right, R.anim.push_out_to_right)
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume, so returning to the screen records the screen view again.
        presenter.analyticsInteractor.trackScreen(AnalyticsScreen.SCHEDULE_OVERVIEW)
    }

    override fun scrollToSelectedHeader(smoothScroll: Boolean) {
        // before we can scroll, we need to know the position in the list of the selected date
        var selectedHeaderPosition = -1
        // Linear search for the first header on the week pager's selected day; if none matches,
        // the position stays -1 and nothing scrolls.
        for (pos in items.indices) {
            val item = items[pos]
            if (item is ScheduleHeaderItem && item.date.isSameDay(findViewById<WeekPager>(R.id.week_pager).currentSelectedDay)) {
                selectedHeaderPosition = pos
                break
            }
        }

        // Scrolls the Recyclerview to event item list which corresponds to the current day selection
        if (selectedHeaderPosition >= 0) {
            val layoutManager = findViewById<ViewPagerLinkableRecyclerView>(R.id.list).layoutManager as LinearLayoutManager
            if (smoothScroll) {
                // Stops any scroll in progress and raises isScrollingToDay, so the frames of this
                // animation do not move the week pager. The idle state clears the flag again.
                findViewById<ViewPagerLinkableRecyclerView>(R.id.list).stopScroll()
                isScrollingToDay = true

                val smoothScroller = object : LinearSmoothScroller(this@ScheduleActivity) {
                    override fun getVerticalSnapPreference(): Int {
                        // Puts the header at the top of the list, under the sticky header.
                        return SNAP_TO_START
                    }

                    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                        // Milliseconds per pixel. At 480 dpi this gives 30 / 480 = 0.0625 ms, so
                        // 1000 px of travel takes about 63 ms.
                        return 30f / displayMetrics.densityDpi
                    }
                }
                smoothScroller.targetPosition = selectedHeaderPosition
                layoutManager.startSmoothScroll(smoothScroller)
            } else {
                // Without animation the header jumps straight to the top with no offset.
                layoutManager.scrollToPositionWithOffset(selectedHeaderPosition, 0)
            }
        }
    }

    /**
     * Hides the list, sticky header and loader, then shows the no-content view with the given icon
     * and text, padded by NO_CONTENT_VIEW_OFFSET_DP on top and bottom.
     */
    fun showEmptyState(@DrawableRes iconRes: Int, @StringRes textRes: Int) {
        findViewById<TextView>(R.id.sticky_header).gone()
        findViewById<ViewPagerLinkableRecyclerView>(R.id.list).gone()
        findViewById<BrandAwareLoader>(R.id.loader).gone()
        findViewById<NoContentView>(R.id.no_content_view).setContentRes(iconRes, textRes)
        val drawablePadding = NO_CONTENT_VIEW_OFFSET_DP.dpToPx(this@ScheduleActivity)
        findViewById<NoContentView>(R.id.no_content_view).setPadding(0, drawablePadding, 0, drawablePadding)
        findViewById<NoContentView>(R.id.no_content_view).visibility = View.VISIBLE
    }

    /**
     * Shows only the loader; showItems or one of the empty states replaces it.
     */
    override fun showLoading() {
        findViewById<NoContentView>(R.id.no_content_view).gone()
        findViewById<TextView>(R.id.sticky_header).gone()
        findViewById<ViewPagerLinkableRecyclerView>(R.id.list).gone()
        findViewById<BrandAwareLoader>(R.id.loader).visible()
    }

    override fun showNoEventsForWeek() {
        findViewById<BrandAwareLoader>(R.id.loader).gone()
        // A week with no events at all; showNoFilteredResults covers the case where filters
        // removed every event.
        showEmptyState(R.drawable.ic_calendar_two_tone, R.string.schedule_no_results_for_week_empty_state)
    }

    override fun showNoFilteredResults() {
        findViewById<BrandAwareLoader>(R.id.loader).gone()
        showEmptyState(R.drawable.ic_calendar_two_tone, R.string.schedule_no_filtered_results_for_week_empty_state)
    }

    override fun showNoNetworkError() {
        findViewById<BrandAwareLoader>(R.id.loader).gone()
        // Uses the same empty-state layout with a no-network icon and message.
        showEmptyState(R.drawable.ic_no_network_empty_state, R.string.error_no_network_connection)
    }

    override fun showItems(items: List<ListItem>) {
        // all good, now display items
        this.items = items.toMutableList()

        findViewById<NoContentView>(R.id.no_content_view).gone()
        findViewById<TextView>(R.id.sticky_header).visible()
        findViewById<ViewPagerLinkableRecyclerView>(R.id.list).visible()
        findViewById<BrandAwareLoader>(R.id.loader).gone()

        // Raised before setData and the scrolls below so onScrolled does not move the week pager
        // while the list is being positioned; it is lowered again after positioning.
        isScrollingToDay = true

        // When resetting the list, reset any cached values so they are recreated
        listBottomPadding = null
        eventAdapter.setData(this.items)

        // Only on the first load, and only when the screen was opened on today, does it try to
        // show the next event of today.
        if (isFirstLoad && startDate.isToday) {
            // On load, show the first future event of today, if any.
            isFirstLoad = false

            val todayTimestamp = Timestamp.now().millis
            // Find first future item
            val firstFutureItemPosition = this.items.indexOfFirst { it is ScheduleEventItem && it.event.startTimestamp.isToday && todayTimestamp < it.event.startTimestamp.millis }

            // For example, a first future event at 5 scrolls to position 4. No match gives -2, and
            // a match at 1 gives 0; both fall through to the header scroll.
            val scrollToPosition = firstFutureItemPosition - 1 // Subtract 1 to account for the header

            if (scrollToPosition > 0) {
                // If the item above the target event is another event, it is placed 52 dp below
                // the top; if it is a header, it sits at the top.
                val topPadding = if (this.items[scrollToPosition] is ScheduleEventItem) 52.dpToPx(this@ScheduleActivity) else 0
                (findViewById<ViewPagerLinkableRecyclerView>(R.id.list).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(scrollToPosition, topPadding)
            } else {
                // scroll to whichever header matches the selected date
                scrollToSelectedHeader(false)
            }
        } else {
            // scroll to whichever header matches the selected date
            scrollToSelectedHeader(false)
        }
        isScrollingToDay = false

        // Make sure the week pager has all information about availability data
        findViewById<WeekPager>(R.id.week_pager).scrollToDay(findViewById<WeekPager>(R.id.week_pager).currentSelectedDay)
        for (item in items) {
            if (item is ScheduleHeaderItem) {

                // Update the sticky header based on initial load
                if (item.date.isSameDay(findViewById<WeekPager>(R.id.week_pager).currentSelectedDay)) {
                    findViewById<TextView>(R.id.sticky_header).text = item.title
                    break
                }
            }
        }
    }

    override fun selectDay(timestamp: Timestamp) {
        findViewById<WeekPager>(R.id.week_pager).selectDay(timestamp)
    }

    override fun updateEvent(event: ScheduleEvent) {
        // Replaces every item with the same eventId by a new item with the same header and the
        // updated event; all other items are kept, then the adapter gets the whole list again.
        items = items.map { if (it is ScheduleEventItem && it.event.eventId == event.eventId) ScheduleEventItem(it.header, event) else it }.toMutableList()
        eventAdapter.setData(items)
    }

    override fun showFilterTip() {
        val listener = object : TipCard.Listener {
            override fun onDismiss() {
                presenter.dismissTip()
                // Dismissing stores false so the filter tip stays hidden from then on, and the
                // card is hidden here.
                VelratoAppBase.prefs.setBoolean("schedule_filter_tip_enabled", false)
                // The card leaves hiding to its listener.
                findViewById<TipCard>(R.id.schedule_filter_tip_card).gone()
            }

        }

        findViewById<TipCard>(R.id.schedule_filter_tip_card).showTip(
                resources.getString(R.string.schedule_filter_tip_title),
                resources.getString(R.string.schedule_filter_tip_explanation),
                listener)

        // The pointer position is passed as fixed values here; the staff tip below computes its
        // own.
        findViewById<TipCard>(R.id.schedule_filter_tip_card).setPointerPosition(1, 3)
        findViewById<TipCard>(R.id.schedule_filter_tip_card).visible()
    }

    override fun showStaffScheduleTip() {
        val listener = object : TipCard.Listener {
            override fun onDismiss() {
                presenter.dismissTip()
                // Turns off the preference that onCreate reads before showing this tip again.
                VelratoAppBase.prefs.setBoolean("staff_schedule_tip_enabled", false)
                // The card leaves hiding to its listener.
                findViewById<TipCard>(R.id.staff_schedule_tip_card).gone()
            }
        }

        findViewById<TipCard>(R.id.staff_schedule_tip_card).showTip(
                resources.getString(R.string.schedule_staff_schedule_tip_title),
                resources.getString(R.string.schedule_staff_schedule_tip_explanation),
                listener)

        val screenWidthInPixels = resources.displayMetrics.widthPixels
        val dpWidthOfItem = 24
        val pxWidthOfItem = dpWidthOfItem.dpToPx(this@ScheduleActivity)
        // Counts how many 24 dp slots fit across the screen, rounded up. For example, 1080 px at
        // density 3 gives 1080 / 72 = 15, so the pointer gets (13, 15).
        val totalItemsPerRow = ceil(screenWidthInPixels.toFloat() / pxWidthOfItem.toFloat()).toInt()
        // When the division yields 0, such as a zero screen width, 18 is used instead.
        val distanceFromLeftEdge = if (totalItemsPerRow > 0) totalItemsPerRow else 18

        findViewById<TipCard>(R.id.staff_schedule_tip_card).setPointerPosition(distanceFromLeftEdge - 2, distanceFromLeftEdge)
        findViewById<TipCard>(R.id.staff_schedule_tip_card).visible()
    }

    override fun refreshCurrentDay() {
        // Looks up the fragment for the day pager's current page and refreshes it only if it is a
        // ScheduleDayFragment.
        val dayFragment = findViewById<ViewPager2>(R.id.day_pager).let { it.findFragmentAt(supportFragmentManager, it.currentItem) }
        (dayFragment as? ScheduleDayFragment)?.presenter?.forceRefresh()
    }

    override fun showFilterOptions(@StringRes titleResId: Int, selectionType: BottomSheetFilterOptionAdapter.SelectionType, options: List<BottomSheetFilterOptionItem>, onFilterClicked: (List<BottomSheetFilterOptionItem>) -> Unit) {
        val filterListener = object : BottomSheetFilterOptionFragment.Listener {
            override fun onItemsSelected(items: List<BottomSheetFilterOptionItem>) {
                // The sheet is dismissed before the caller's callback gets the selected items.
                filterFragment.dismiss()
                onFilterClicked.invoke(items)
            }
        }

        val title = resources.getString(titleResId)
        // The shared filterFragment is set up again with this call's title, selection type,
        // options and listener each time.
        filterFragment.setup(title, selectionType, options, filterListener)
        filterFragment.showBottomSheet(findViewById<ConstraintLayout>(R.id.screen_container))
    }

    override fun showDatePicker() {
        // The picker opens on the week pager's selected day, and the picked date goes to the
        // presenter.
        val currentPickerDay = findViewById<WeekPager>(R.id.week_pager).currentSelectedDay
        val onDateSelected = { date: Timestamp ->
            presenter.onDayPicked(date)
        }
        val monthCalendarBottomSheetFragment = MonthCalendarBottomSheetFragment.newInstance(currentPickerDay, onDateSelected)
        monthCalendarBottomSheetFragment.showBottomSheet(findViewById<ConstraintLayout>(R.id.screen_container))
    }

    override fun scrollDayPagerTo(date: Timestamp, smoothScroll: Boolean) {
        // Does nothing unless setupDayPager has run, which is only in day mode.
        if (::dayPagerAdapter.isInitialized) {
            findViewById<ViewPager2>(R.id.day_pager).setCurrentItem(dayPagerAdapter.getPositionForDate(date), smoothScroll)
        }
    }

    override fun updateFilters(map: Map<ScheduleFilterInteractor.FilterType, List<BottomSheetFilterOptionItem>>) {
        // All filter buttons are rebuilt from the map on each call, and filter types with no
        // options get no button.
        findViewById<LinearLayout>(R.id.filter_type_collection).removeAllViews()
        for ((filterType, filterOptions) in map) {
            if (filterOptions.isEmpty()) continue // we don't need to show a filter button if there are no options to show

            val filterButton = BrandAwareFilterButton(this)
            findViewById<LinearLayout>(R.id.filter_type_collection).addView(filterButton)

            val selectedFilters = filterOptions.filter { it.selected }
            val selectedSize = selectedFilters.size
            val pluralResourceId = filterType.pluralResId
            val allResId = filterType.allResId
            // For example, three selected options show "3" followed by the lowercased plural, one
            // shows that option's title, and none shows the type's "all" text.
            filterButton.setText(when {
                // show summary per options category if multiple items are selected e.g 4 Activities
                selectedSize > 1 -> selectedSize.toString() + " " + resources.getQuantityString(pluralResourceId, selectedSize).lowercase(Language.getLocale())
                // show actual option name if only 1 is selected e.g 'Cardio'
                selectedSize == 1 -> selectedFilters.first().title
                // show generic summary per options category if none are selected e.g 'All Activities'
                else -> resources.getString(allResId)
            })

            // A button looks selected whenever at least one of its options is selected.
            if (selectedFilters.isNotEmpty()) {
                filterButton.select()
            } else {
                filterButton.deselect()
            }

            // Presses on the same button less than 1000 ms apart are handled once.
            filterButton.onClickNoDouble(1000) {
                // Let the presenter show the options of this filter type
                presenter.onFilterClicked(filterType)
            }
        }
        // Reset horizontal scroll position
        findViewById<HorizontalScrollView>(R.id.filters_container).scrollTo(0, 0)
    }

}
