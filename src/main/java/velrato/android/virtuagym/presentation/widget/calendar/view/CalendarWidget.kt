/*
 * Shows a week strip above a swipeable pager of day pages, with the selected day kept by a
 * presenter. initViews inflates the layout and hooks both pagers so that swipes and taps go to
 * presenter.selectDay. It then makes this widget the presenter's view and scrolls to today. The
 * presenter calls back through the View methods to scroll both pagers, set week indicators and the
 * title, rebuild the header icons and ask the visible day page to reload. When the selected day
 * lies outside the current week, a Today shortcut is put in front of the header icons.
 */
package velrato.android.virtuagym.presentation.widget.calendar.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.UserDetails
import velrato.android.common.extensions.inflate
import velrato.android.common.extensions.onClick
import velrato.android.common.extensions.showBottomSheet
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.widget.contentwidget.ContentBaseWidget
import velrato.android.common.presentation.widget.image.BrandAwareImageView
import velrato.android.common.presentation.widget.text.BrandAwareTextView
import velrato.android.ui.activity.presentation.widget.monthcalendar.MonthCalendarBottomSheetFragment
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.domain.extensions.findFragmentAt
import velrato.android.virtuagym.presentation.screen.diary.overview.model.DiaryModifiedActivitiesData
import velrato.android.virtuagym.presentation.widget.calendar.presenter.CalendarWidgetPresenter
import velrato.android.virtuagym.presentation.widget.calendar.view.daypager.view.CalendarDayPageFragment
import velrato.android.virtuagym.presentation.widget.weekpager.WeekPager
import velrato.android.virtuagym.presentation.widget.weekpager.WeekPagerDayView
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/**
 * The context must be an AppCompatActivity, because the activity getter casts it and loadDayItems
 * casts the pager's context to FragmentActivity.
 */
class CalendarWidget(context: Context, attrs: AttributeSet) : ContentBaseWidget(context, attrs), CalendarWidgetPresenter.View {
    /**
     * Filled by injectDependencies; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var presenter: CalendarWidgetPresenter

    @Inject
    lateinit var userDetails: UserDetails

    // The screen that holds the widget (the application graph has no screen to inject).
    val activity: AppCompatActivity
        get() = context as AppCompatActivity

    /**
     * The value is kept in the field so that initViews can pass it to a pager that did not exist
     * when it was set.
     */
    var listener: CalendarDayPageFragment.Listener? = null
        set(value) {
            // The day pager may not be inflated yet; the listener is then applied in initViews.
            val calendarDayPager = findViewById(R.id.day_pager) as CalendarDayPager?
            calendarDayPager?.setListener(value)
            field = value
        }

    /**
     * Delegates to the presenter, so it reflects the presenter's state and not the pagers' scroll
     * position.
     */
    val selectedDay: Timestamp
        get() = presenter.selectedDay

    /**
     * Assigned only in showMonthCalendar, so dismissMonthCalendar before any show throws.
     */
    private lateinit var monthCalendarBottomSheet: MonthCalendarBottomSheetFragment
    /**
     * A one-shot flag: when true, the next refreshSelectedDay call does nothing and clears it, so
     * only one refresh is skipped.
     */
    var skipNextRefresh = false

    override fun injectDependencies() {
        Injector.obtain(this).inject(this)
    }

    /**
     * Reloads the presenter's current day with null diary data.
     */
    override fun refreshSelectedDay() {
        if (skipNextRefresh) {
            skipNextRefresh = false
            return
        }
        presenter.apply {
            loadDayItems(selectedDay, null)
        }
    }

    /**
     * The presenter's view is assigned before scrollToDay, so pager callbacks set off by that
     * scroll reach a presenter that already has its view.
     */
    override fun initViews() {
        val view = inflate(context, R.layout.widget_calendar, null)
        setContentView(view)
        enableHeader()
        setTitle(R.string.today)
        (findViewById(R.id.day_pager) as CalendarDayPager).setListener(listener)
        (findViewById(R.id.day_pager) as CalendarDayPager).setPageListener { day ->
            presenter.selectDay(day)
        }
        setupImageMenu()

        presenter.apply {
            this.view = this@CalendarWidget
        }
        scrollToDay(Timestamp.now())

        (findViewById(R.id.week_pager) as WeekPager).setOnDateChangeListener(object : WeekPager.DateChangedListener {
            override fun onDateChanged(day: Timestamp) {
                presenter.selectDay(day)
            }

            // Paging to another week reselects whatever day the week pager now reports as
            // selected.
            override fun onPageChanged(columnPosition: Int) {
                presenter.selectDay((findViewById(R.id.week_pager) as WeekPager).currentSelectedDay)
            }
        })
    }

    /**
     * Access is granted to pro users and to anyone who is not a club member; only a non-pro club
     * member is refused.
     */
    override fun hasCalendarAccess(): Boolean = userDetails.isPro() || !userDetails.isClubMember()

    /**
     * Clears the icon row before adding icons, so calling it again also removes a Today button
     * added by showSelectedDayMenu.
     */
    private fun setupImageMenu() {
        val imageMenuClickListener = object : ContentBaseWidget.OnImageMenuClickedListener {
            override fun onImageMenuClicked(resId: Int) {
                when (resId) {
                    // Goes through the presenter's view, which initViews set to this widget.
                    R.drawable.ic_calendar -> presenter.view.showMonthCalendar()
                    R.drawable.ic_history -> presenter.navigator.openDiary(presenter.selectedDay)
                }
            }
        }

        (findViewById(R.id.images_menu) as LinearLayout).visible()
        (findViewById(R.id.images_menu) as LinearLayout).removeAllViews()
        for (iconRes in menuIconResIds) {
            val icon = ImageView(context)
            icon.setImageResource(iconRes)
            icon.onClick { imageMenuClickListener.onImageMenuClicked(iconRes) }
            // Tints each icon with the accent color, using SRC_IN so that only the icon's shape
            // takes the color.
            icon.setColorFilter(PorterDuffColorFilter(accentColor.getColor(), PorterDuff.Mode.SRC_IN))

            val padding = resources.getDimensionPixelSize(R.dimen.content_spacing)
            icon.setPadding(padding, 0, padding, 0)
            val typedValue = TypedValue()
            // Uses the theme's action-bar item background, so the icons get the same touch
            // feedback as toolbar buttons.
            getContext().theme.resolveAttribute(android.R.attr.actionBarItemBackground, typedValue, true)
            icon.setBackgroundResource(typedValue.resourceId)

            (findViewById(R.id.images_menu) as LinearLayout).addView(icon)
        }
    }

    /**
     * The diary data's timestamp selects the page to reload; with openCalendar true, the month
     * sheet is also opened.
     */
    fun updateWithDiaryData(diaryData: DiaryModifiedActivitiesData, openCalendar: Boolean) {
        presenter.apply {
            loadDayItems(diaryData.timestamp, diaryData)
            if (openCalendar) {
                view.showMonthCalendar()
            }
        }
    }

    override fun setWeekDayIndicators(weekDayIndicatorStates: Map<Long, WeekPagerDayView.WeekDayIndicatorState>) {
        (findViewById(R.id.week_pager) as WeekPager).setWeekDayIndicators(weekDayIndicatorStates)
    }

    override fun showSelectedDayMenu(selectedDay: Timestamp) {
        val today = Timestamp.now()
        // Example: if today is a Wednesday and the selected day is the previous week's Friday,
        // beforeThisWeek is true and the Today button is added.
        val beforeThisWeek = selectedDay.isBefore(today.startOfWeek().startOfDay())
        val afterThisWeek = selectedDay.isAfter(today.endOfWeek().endOfDay())
        // The icon count equal to menuIconResIds.size (2) means Today is absent; 3 means it was
        // added already, which prevents duplicates.
        when {
            beforeThisWeek || afterThisWeek -> {
                // Add Today button
                if ((findViewById(R.id.images_menu) as LinearLayout).childCount == menuIconResIds.size) {
                    // We haven't already added the Today button.
                    val menu = findViewById(R.id.images_menu) as LinearLayout
                    val todayButton = inflate(R.layout.menu_day_number_calendar_branded)
                    // Shifts the button by one content_spacing along the row.
                    todayButton.translationX = resources.getDimension(R.dimen.content_spacing)
                    val iconView = todayButton.findViewById(R.id.menu_calendar_today) as BrandAwareImageView
                    val day = todayButton.findViewById(R.id.day_number) as BrandAwareTextView
                    iconView.onClick { presenter.selectDay(Timestamp.now()) }

                    day.text = today.getDayOfMonth().toString()
                    // Index 0 puts the Today button before the regular icons.
                    menu.addView(todayButton, 0)
                }
            }
            else -> {
                // Show the regular images menu
                setupImageMenu()
            }
        }
    }

    override fun setWidgetTitle(title: String) {
        setTitle(title)
    }

    override fun dismissMonthCalendar() {
        monthCalendarBottomSheet.dismiss()
    }

    /**
     * The sheet opens on the week pager's selected day; picking a day selects it through the
     * presenter and closes the sheet.
     */
    override fun showMonthCalendar() {
        val selectedDate = (findViewById(R.id.week_pager) as WeekPager).currentSelectedDay

        monthCalendarBottomSheet = MonthCalendarBottomSheetFragment.newInstance(selectedDate) { day ->
            presenter.apply {
                selectDay(day)
                view.dismissMonthCalendar()
            }
        }
        // The new instance is kept in the field so that dismissMonthCalendar can close it.
        monthCalendarBottomSheet.showBottomSheet(this)
    }

    /**
     * Keeps both pagers in step; the day pager jumps without animation.
     */
    override fun scrollToDay(day: Timestamp) {
        (findViewById(R.id.week_pager) as WeekPager).scrollToDay(day)

        val calendarDayPager = findViewById(R.id.day_pager) as CalendarDayPager
        val position = calendarDayPager.adapter.positionOf(day)
        val dayViewPager = calendarDayPager.findViewById(R.id.day_pager_inner) as ViewPager2
        dayViewPager.setCurrentItem(position, false)
    }

    /**
     * Updates only a day page that already has a fragment; if the page at that position is not
     * created yet, the lookup returns null and nothing loads.
     */
    override fun loadDayItems(selectedDay: Timestamp, data: DiaryModifiedActivitiesData?) {
        val calendarDayPager = findViewById(R.id.day_pager) as CalendarDayPager
        val position = calendarDayPager.adapter.positionOf(selectedDay)

        val dayViewPager = calendarDayPager.findViewById(R.id.day_pager_inner) as ViewPager2
        val fragmentManager = (calendarDayPager.context as FragmentActivity).supportFragmentManager
        val pageFragment = dayViewPager
                .findFragmentAt(fragmentManager, position) as CalendarDayPageFragment?

        pageFragment?.presenter?.loadItems(data)
    }

    /**
     * The list order sets the order of the header icons, and its size is the count that
     * showSelectedDayMenu uses to detect the Today button.
     */
    companion object {
        @JvmField
        val menuIconResIds = listOf(
                R.drawable.ic_history,
                R.drawable.ic_calendar
        )
    }

    /**
     * Holds the same two values that updateWithDiaryData takes.
     */
    data class RedirectData(val diaryData: DiaryModifiedActivitiesData, val openMonthView: Boolean)
}
