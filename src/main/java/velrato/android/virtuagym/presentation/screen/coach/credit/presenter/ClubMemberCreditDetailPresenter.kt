/*
 * Edits one credit held in credit. start draws the amount, notes and expiry fields. The plus and
 * minus handlers count a pending change in amountChange without touching credit.
 * saveCreditModifications sends the original credit with that delta to CoachApi, and only after
 * the server answers are the new amount and expiry stored locally, the delta reset and the history
 * reloaded. credit and view must both be assigned before start, since every handler reads them.
 */
package velrato.android.virtuagym.presentation.screen.coach.credit.presenter

import android.content.Context
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import velrato.android.coaching.data.CoachApi
import velrato.android.coaching.domain.db.ClubMemberProductRepository
import velrato.android.coaching.domain.model.credit.ClubMemberCredit
import velrato.android.coaching.domain.model.credit.ClubMemberCreditHistoryItem
import velrato.android.common.data.analytics.FirebaseAnalyticsInteractor
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.model.memberpermission.MemberPermissionsOption
import velrato.android.common.domain.model.memberpermission.MemberPermissionsRepository
import velrato.android.virtuagym.pro.base54.R
import java.text.DateFormat
import java.util.Calendar
import javax.inject.Inject

/**
 * A club member's credit: a coach with the permission to add or subtract credits changes a limited
 * credit's amount (with notes) and its expiry date; everyone sees the credit's history.
 */
class ClubMemberCreditDetailPresenter @Inject constructor(
    private val context: Context,
    private val repository: ClubMemberProductRepository,
    private val coachApi: CoachApi,
    val memberPermissionsRepository: MemberPermissionsRepository,
    val analyticsInteractor: FirebaseAnalyticsInteractor
) {
    private val subscriptions = CompositeSubscription()

    lateinit var view: View

    /**
     * Must be assigned before start; replaced by the saved copy after each successful save.
     */
    lateinit var credit: ClubMemberCredit

    /** The expiry date as picked, saved with the credit. */
    var validUntil: Calendar? = null

    /** The credits added (or, when negative, taken off) since the last save. */
    private var amountChange = 0

    /**
     * The permission repository is asked on every access, so a changed permission shows at the
     * next check.
     */
    private val canModify: Boolean
        get() = memberPermissionsRepository.hasPermission(MemberPermissionsOption.ADD_OR_SUBTRACT_CREDITS)

    /** Shows a limited credit's amount, and its notes and expiry fields where the coach may change them. */
    fun start() {
        // start resets any picked but unsaved expiry back to the credit's own date.
        validUntil = credit.validUntil?.calendar
        showAmount()
        if (canModify) {
            view.showNotes()
        } else {
            view.hideNotes()
        }
        // Without the permission the expiry shows only when the credit has one; with it the field
        // shows even when empty, so a date can be picked.
        if (canModify || validUntil != null) {
            // Formatted with the view's DateFormat; null is passed when there is no date.
            view.setValidUntil(validUntil?.let { view.dateFormat.format(it.time) })
            view.showValidUntil()
        } else {
            view.hideValidUntil()
        }
    }

    fun onIncreaseButtonClick() {
        // No upper bound: each tap adds one to the pending change.
        amountChange++
        showAmount()
    }

    /** A credit never drops below zero. */
    fun onDecreaseButtonClick() {
        // Example: an amount of 2 allows two decrements (2 to 1 to 0); a third tap leaves
        // amountChange at -2.
        if (credit.amount + amountChange > 0) amountChange--
        showAmount()
    }

    private fun showAmount() {
        // The shown amount is the stored one plus the pending delta.
        view.setAmount(credit.amount + amountChange)
        when {
            // Example: amount 5 after two increases shows 7 with an increase of 2, and after one
            // decrease shows 4 with a decrease of 1, passed as a positive number.
            amountChange > 0 -> view.showCreditIncrease(amountChange)
            amountChange < 0 -> view.showCreditDecrease(-amountChange)
            else -> view.showCurrentCredit()
        }
    }

    fun onValidUntilClicked() {
        // Taps are ignored without the permission; with no expiry yet the dialog opens on today.
        if (canModify) view.showDateDialog(validUntil ?: Calendar.getInstance())
    }

    fun saveCreditModifications() {
        view.hideKeyboard()
        view.showLoading()
        // Blank notes are sent as null.
        val notes = view.getNotes().takeIf { it.isNotBlank() }
        // Built from the same amountChange that is sent below, so success stores exactly the total
        // the server was told about.
        val updated = credit.copy(amount = credit.amount + amountChange, validUntil = validUntil?.let { Timestamp(it.timeInMillis) })
        // The server gets the unchanged credit plus the delta, not the new total.
        subscriptions.add(coachApi.updateCredit(credit, amountChange, notes)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ historyItem ->
                repository.saveCredit(updated)
                // History items with a zero change are not stored locally.
                if (historyItem.amountChange != 0) repository.saveHistoryItem(historyItem)
                credit = updated
                // Reset only after credit holds the new amount, so the shown total stays the same
                // while the pending marker returns to the current credit.
                amountChange = 0
                view.hideLoading()
                showAmount()
                // The history is read again from the local repository, which now includes the item
                // just stored.
                loadCreditHistory()
            }, {
                view.hideLoading()
                // On failure credit and amountChange keep their values, so the same change can be
                // saved again.
                view.showSaveError()
            }))
    }

    /**
     * Reads the local history for credit.id off the main thread; an empty list shows the
     * no-history state instead of the list.
     */
    fun loadCreditHistory() {
        subscriptions.add(Observable.fromCallable { repository.getHistory(credit.id) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ items ->
                if (items.isEmpty()) view.showNoHistory() else view.showHistoryItems(items)
            }, {
                // A read error shows a message instead of the list.
                view.showMessage(context.getString(R.string.club_member_credit_history_error))
            }))
    }

    interface View {
        val dateFormat: DateFormat
        fun getCredit(): ClubMemberCredit
        fun getNotes(): String
        fun setToolbarTitle(title: String)
        fun showCancelButton()
        fun showBackArrow()
        fun showSaveMenu()
        fun hideSaveMenu()
        fun showLoading()
        fun hideLoading()
        fun showSaveError()
        fun showUnlimitedCard()
        fun showLimitedCard()
        fun showModificationButtons()
        fun hideModificationButtons()
        fun setAmount(amount: Int)
        fun showCreditIncrease(amount: Int)
        fun showCreditDecrease(amount: Int)
        fun showCurrentCredit()
        fun showNotes()
        fun hideNotes()
        fun showValidUntil()
        fun hideValidUntil()
        fun setValidUntil(date: String?)
        fun showDateDialog(calendar: Calendar)
        fun hideKeyboard()
        fun showMessage(message: String)
        fun showHistoryItems(items: List<ClubMemberCreditHistoryItem>)
        fun showNoHistory()
        fun showIndicatorUp()
        fun hideIndicatorUp()
        fun showIndicatorDown()
        fun hideIndicatorDown()
    }
}
