/*
 * Shows a club member's credits and pro-account status in a card, acting as the passive view of
 * ClubMemberProductCardPresenter. initView inflates the layout, wires the credit list and the
 * pro-account row to presenter callbacks, and registers the card as the presenter's view. loadData
 * then asks the presenter to start. The presenter answers through the show and open methods, which
 * switch between loader, error and content states, set the status text and launch detail
 * activities.
 */
package velrato.android.virtuagym.presentation.widget.card.coach.product

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.TransitionManager

import velrato.android.coaching.domain.model.credit.ClubMemberCredit
import velrato.android.common.data.Language
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.UserDetails
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.widget.card.base.BaseCardView
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.screen.coach.client.pro.view.ClubMemberProDetailActivity
import velrato.android.virtuagym.presentation.screen.coach.credit.view.ClubMemberCreditDetailActivity
import velrato.android.virtuagym.presentation.widget.card.productscard.view.ClubMemberCreditItemAdapter
import velrato.android.virtuagym.pro.base54.R

import java.text.DateFormat

import javax.inject.Inject

import kotlinx.android.synthetic.main.widget_club_member_product_card.view.*

class ClubMemberProductCard(context: Context, attrs: AttributeSet) : BaseCardView(context, attrs),
        ClubMemberProductCardPresenter.View {

    companion object {

        /**
         * showCredits uses this as a size threshold, not an index: the list is shown only when it
         * holds more than this many (zero) credits.
         */
        const val DEFAULT_INDEX = 0

    }

    @Inject lateinit var presenter: ClubMemberProductCardPresenter
    @Inject lateinit var userDetails: UserDetails
    // Assigned in initView; the list.post block in showCredits reads it, so initView must run
    // before any credits arrive.
    lateinit var adapter: ClubMemberCreditItemAdapter

    // An active club member id of 0 counts as none, so details are allowed only for a nonzero id.
    override fun canShowDetails(): Boolean {
        return userDetails.getActiveClubMemberId() != 0L
    }

    override fun showInactiveStatus() {
        pro_account_status.text = resources.getString(R.string.pro_account_status_inactive)
        pro_account_status.setTextColor(ContextCompat.getColor(context, R.color.fg_text_secondary))
    }

    // Only clickability changes here; the listener set in initView stays attached, and
    // enableProAccountClick turns it back on.
    override fun disableProAccountClick() {
        pro_account.isClickable = false
    }

    override fun injectDependencies() {
        Injector.obtain(this).inject(this)
    }

    // Only starts the presenter; results come back through the View callbacks, which reach this
    // card through the presenter.view assigned in initView.
    override fun loadData() {
        presenter.onCardAttached()
    }

    // The list, pro_account and status views used below resolve inside the layout inflated here.
    override fun initView() {
        val view = View.inflate(context, R.layout.widget_club_member_product_card, null)
        contentView = view
        title = resources.getString(R.string.club_member_product_card_title)
        list.layoutManager = LinearLayoutManager(context)
        // Taps on credit rows go to the presenter, which can answer with openCreditDetail.
        adapter = ClubMemberCreditItemAdapter(object : ClubMemberCreditItemAdapter.OnClickListener {
            override fun onCreditClick(credit: ClubMemberCredit) = presenter.onCreditClicked(credit)
        })
        list.adapter = adapter
        pro_account.setOnClickListener {
            presenter.onProAccountClicked()
        }
        // Registering last means the presenter gets this view only after the list, adapter and
        // click listeners exist.
        presenter.view = this
    }

    override fun showActiveStatus() {
        pro_account_status.text = resources.getString(R.string.pro_account_status_active)
        pro_account_status.setTextColor(ContextCompat.getColor(context, R.color.positive))
    }

    // The status text embeds the end date formatted by formatDate and uses the positive colour.
    override fun showActiveTill(endDate: Timestamp) {
        val dateString = formatDate(endDate)
        pro_account_status.text = resources.getString(R.string.pro_account_status_active_till, dateString)
        pro_account_status.setTextColor(ContextCompat.getColor(context, R.color.positive))
    }

    // Uses DateFormat.SHORT for the locale from Language.getLocale(), so showActiveTill and
    // showActiveFrom render dates in the app language, not the device default.
    fun formatDate(dateTimestamp: Timestamp): String {
        val localizedFormat = DateFormat.getDateInstance(DateFormat.SHORT, Language.getLocale())
        return localizedFormat.format(dateTimestamp.date)
    }

    override fun showActiveFrom(startDate: Timestamp) {
        val dateString = formatDate(startDate)
        pro_account_status.text = resources.getString(R.string.pro_account_status_active_from, dateString)
        pro_account_status.setTextColor(ContextCompat.getColor(context, R.color.positive))
    }

    override fun openCreditDetail(credit: ClubMemberCredit) {
        context.startActivity(ClubMemberCreditDetailActivity.getIntent(context, credit))
    }

    // Loading state: error is GONE, while list and pro_account are INVISIBLE, so they keep their
    // space and the card does not collapse. The transition animates the switch.
    override fun showLoader() {
        TransitionManager.beginDelayedTransition(constraint_layout)
        error.visibility = View.GONE
        list.visibility = View.INVISIBLE
        pro_account.visibility = View.INVISIBLE
        loader.visibility = View.VISIBLE
    }

    override fun openProDetail(clubMemberId: Long) {
        context.startActivity(ClubMemberProDetailActivity.getIntent(context, clubMemberId))
    }

    // Content state. The delayed transition animates the visibility changes made in this method.
    override fun showCredits(credits: List<ClubMemberCredit>) {
        TransitionManager.beginDelayedTransition(constraint_layout)
        error.visibility = View.GONE
        // For example, an empty list gives size 0, which is not above 0, so the list is GONE; two
        // credits give 2 > 0, so it is VISIBLE.
        list.visibility = if (credits.size > DEFAULT_INDEX) View.VISIBLE else View.GONE
        pro_account.visibility = View.VISIBLE
        loader.visibility = View.GONE
        // The adapter update is queued on the list, so it runs after this method returns rather
        // than during the visibility changes.
        list.post {
            adapter.credits = credits
            adapter.notifyDataSetChanged()
        }
    }

    // Error state: same layout as showLoader, but the loader is gone and the error shows in its
    // place.
    override fun showError() {
        TransitionManager.beginDelayedTransition(constraint_layout)
        error.visibility = View.VISIBLE
        list.visibility = View.INVISIBLE
        pro_account.visibility = View.INVISIBLE
        loader.visibility = View.GONE
    }

    override fun showSelf() {
        this.visible()
    }

    override fun enableProAccountClick() {
        pro_account.isClickable = true
    }

}
