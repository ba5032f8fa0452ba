/*
 * Keeps an editable copy of one club member in member. loadProData reads it from the local
 * repository and draws the switch, badge and date fields. The switch and date handlers replace it
 * with modified copies and update the view. saveUpdatedProStatus sends it to CoachApi and stores
 * it locally and closes the screen only after the server call succeeds. Until loadProData finds a
 * member, the switch handler, the dialog openers and saving return early.
 */
package velrato.android.virtuagym.presentation.screen.coach.client.pro.presenter

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import velrato.android.coaching.data.CoachApi
import velrato.android.coaching.domain.db.ClubMemberProductRepository
import velrato.android.coaching.domain.model.clubmember.ClubMember
import velrato.android.common.data.analytics.FirebaseAnalyticsInteractor
import velrato.android.common.data.unit.Timestamp
import java.util.Calendar
import java.util.Date
import javax.inject.Inject

/**
 * A coach switches a club member's PRO account on or off and sets when it starts and, optionally,
 * ends; saving sends it to the coaching server and keeps it locally.
 */
class ClubMemberProDetailPresenter @Inject constructor(
    private val repository: ClubMemberProductRepository,
    private val coachApi: CoachApi,
    val analyticsInteractor: FirebaseAnalyticsInteractor
) {
    /**
     * Clearing this drops a pending save, so its success and error callbacks no longer touch the
     * view.
     */
    val subscriptions = CompositeSubscription()

    /**
     * Must be assigned before loadProData: that method draws through its parameter, but
     * showEndDate writes to this field.
     */
    lateinit var view: View

    /**
     * Null until loadProData finds the member; each edit replaces it with a copy instead of
     * changing it in place.
     */
    private var member: ClubMember? = null

    fun loadProData(view: View) {
        // An unknown local id leaves member null and the screen untouched.
        val member = repository.getMember(view.getLocalMemberId()) ?: return
        this.member = member
        member.pictureId?.let { view.showMemberImage(it) }
        view.setStartDate(member.proStartDate?.date)
        showEndDate(member.proEndDate)
        if (member.isPro) {
            view.setProSwitchOn()
            view.showProBadge()
            view.enableDateFields()
        } else {
            view.setProSwitchOff()
            view.hideProBadge()
            view.disableDateFields()
        }
    }

    /** Switched on, the account starts today unless a start date was set before. */
    fun onProSwitchChanged(isChecked: Boolean) {
        val member = member ?: return
        if (isChecked) {
            // An earlier start date survives switching off and on again, because switching off
            // keeps proStartDate; only a missing one defaults to the start of today.
            val start = member.proStartDate ?: Timestamp.now().startOfDay()
            this.member = member.copy(isPro = true, proStartDate = start)
            view.setStartDate(start.date)
            view.animateProBadgeIn()
            view.showDateFieldsAnimated()
        } else {
            // The dates stay on the copy, so they are sent along with isPro false on save.
            this.member = member.copy(isPro = false)
            view.animateProBadgeOut()
            view.hideDateFieldsAnimated()
        }
    }

    /** The start lies between today and the end date, if any. */
    fun onStartDateClicked() {
        val member = member?.takeIf { it.isPro } ?: return
        val today = Timestamp.now().startOfDay()
        val start = member.proStartDate ?: today
        // Passes the earlier of the stored start and today: a start three days back is passed as
        // is, while a start next week is replaced by today.
        view.showStartOnDateDialog(start.calendar, if (start.isBefore(today)) start else today, member.proEndDate)
    }

    /** The end lies on or after the start date. */
    fun onEndDateClicked() {
        val member = member?.takeIf { it.isPro } ?: return
        // Without a stored start the end dialog is bounded by today. Its selection opens on the
        // end date, else on the start.
        val start = member.proStartDate ?: Timestamp.now().startOfDay()
        view.showEndDateDialog((member.proEndDate ?: start).calendar, start)
    }

    fun onClearEndDateClicked() {
        // Runs even before a member is loaded; the field and clear button are reset either way.
        member = member?.copy(proEndDate = null)
        showEndDate(null)
    }

    fun updateStartDate(calendar: Calendar) {
        // The picked time is stored as is, not reduced to the start of the day as the switch's
        // default is.
        member = member?.copy(proStartDate = Timestamp(calendar.timeInMillis))
        view.setStartDate(calendar.time)
    }

    fun updateEndDate(calendar: Calendar) {
        val end = Timestamp(calendar.timeInMillis)
        member = member?.copy(proEndDate = end)
        showEndDate(end)
    }

    private fun showEndDate(end: Timestamp?) {
        // Null empties the field and hides the clear button, so the button shows only while an end
        // date exists.
        view.setEndDate(end?.date)
        if (end == null) view.hideClearButton() else view.showClearButton()
    }

    fun saveUpdatedProStatus() {
        // The copy taken now is what gets sent and stored; edits made while the call runs are
        // neither sent nor saved by it.
        val member = member ?: return
        view.showLoading()
        subscriptions.add(coachApi.updateProAccount(member)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The local member is written only after the server accepts it, so a failure
                // leaves the stored member as it was.
                repository.saveMember(member)
                view.dismissLoading()
                view.closeScreen()
            }, {
                // On failure the screen stays open with the edits kept, so saving can be tried
                // again.
                view.dismissLoading()
                view.showSaveError()
            }))
    }

    interface View {
        fun getLocalMemberId(): Long
        fun showMemberImage(url: String)
        fun setProSwitchOn()
        fun setProSwitchOff()
        fun showProBadge()
        fun hideProBadge()
        fun animateProBadgeIn()
        fun animateProBadgeOut()
        fun enableDateFields()
        fun disableDateFields()
        fun showDateFieldsAnimated()
        fun hideDateFieldsAnimated()
        fun setStartDate(startDate: Date?)
        fun setEndDate(endDate: Date?)
        fun showClearButton()
        fun hideClearButton()
        fun showStartOnDateDialog(selectedDate: Calendar, startDate: Timestamp, endDate: Timestamp?)
        fun showEndDateDialog(date: Calendar, startDate: Timestamp)
        fun showLoading()
        fun dismissLoading()
        fun showSaveError()
        fun closeScreen()
    }
}
