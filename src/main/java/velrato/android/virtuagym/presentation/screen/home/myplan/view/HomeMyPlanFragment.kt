/*
 * Hosts the training calendar for the plan tab and links it to the home screen. Confirmation texts
 * go to the host activity as short messages, and the empty day's action opens the activity flow
 * for the selected day. Each resume refreshes that day, and redirectToDay moves the calendar to a
 * day sent from elsewhere.
 */
package velrato.android.virtuagym.presentation.screen.home.myplan.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityFlowConfig
import velrato.android.virtuagym.presentation.screen.home.overview.presenter.HomePresenter
import velrato.android.virtuagym.presentation.widget.calendar.view.CalendarWidget
import velrato.android.virtuagym.presentation.widget.calendar.view.daypager.view.CalendarDayPageFragment
import velrato.android.virtuagym.pro.base54.R

/** The home "My plan" tab: the training calendar and, under it, the user's own cards. */
class HomeMyPlanFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_home_my_plan, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val calendarWidget = view.findViewById<CalendarWidget>(R.id.calendar_widget)
        calendarWidget.listener = object : CalendarDayPageFragment.Listener {
            override fun onConfirmationRequired(confirmationText: String) {
                (activity as? HomePresenter.View)?.showShortMessage(confirmationText)
            }

            // As the "+" menu's "Log activity": adds activities on the day shown.
            override fun onNoContentActionClicked() = calendarWidget.presenter.navigator
                .startActivityFlow(ActivityFlowConfig(timestamp = calendarWidget.selectedDay, fabEnabled = true), null)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, after the view exists, so requireView finds it.
        requireView().findViewById<CalendarWidget>(R.id.calendar_widget).refreshSelectedDay()
    }

    /** Shows the redirect's day in the calendar (and its month view if asked). */
    fun redirectToDay(redirectData: CalendarWidget.RedirectData) {
        // A redirect that arrives before the view exists, or after it is destroyed, is ignored.
        val calendarWidget = view?.findViewById<CalendarWidget>(R.id.calendar_widget) ?: return
        // The calendar is first scrolled to the day, then given that day's diary changes and told
        // whether to open its month view.
        calendarWidget.scrollToDay(redirectData.diaryData.timestamp)
        calendarWidget.updateWithDiaryData(redirectData.diaryData, redirectData.openMonthView)
    }
}
