/*
 * Reacts to each coach posted on the details bus; view must be set before one arrives.
 * productCount and isCollapsed carry the list's state between a delivery and later taps on the top
 * action. List heights are the view's row height times a row count.
 */
package velrato.android.virtuagym.presentation.widget.card.coachfinder.products.presenter

import android.content.Context
import coachbus.CoachDetailsBus
import coachbus.CoachDetailsBusListener
import rx.subscriptions.CompositeSubscription
import velrato.android.coaching.domain.model.coachprofile.CoachProfile
import velrato.android.coaching.domain.model.coachprofile.CoachProfileProduct
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/**
 * Lists the open coach's products; more than [COLLAPSED_COUNT] are shown collapsed to that many, and
 * the card or its "show more" action toggles the rest. A coach without products has no products card.
 */
class CoachProductsCardPresenter @Inject constructor(val coachDetailsBus: CoachDetailsBus, private val context: Context) :
    CoachDetailsBusListener.Receiver {

    val subscriptions = CompositeSubscription()

    lateinit var view: View

    private var productCount = 0
    private var isCollapsed = true

    override fun onCoachDetailsReceived(coach: CoachProfile) {
        if (coach.products.isEmpty()) {
            view.hideCard()
            return
        }
        productCount = coach.products.size
        view.setCardTitle(context.getString(R.string.products))
        view.showProducts(coach.products.toMutableList())
        view.refreshList()
        // Three products or fewer all fit and leave the card unclickable. A fourth product makes
        // the card expandable, and it starts collapsed.
        val expandable = productCount > COLLAPSED_COUNT
        view.setCardClickablity(expandable)
        if (expandable) {
            isCollapsed = true
            view.setTopActionTitleAndListener(context.getString(R.string.show_more))
            // A duration of 0 sets the collapsed height at once, without animation, for each new
            // coach.
            view.animateListHeight(listHeight(COLLAPSED_COUNT), 0)
        }
        view.showCard()
    }

    fun onTopActionButtonClicked() {
        // The flag flips before the height is computed, so the new state picks the target: three
        // rows when collapsed, all rows when expanded.
        isCollapsed = !isCollapsed
        view.animateListHeight(listHeight(if (isCollapsed) COLLAPSED_COUNT else productCount), ANIMATION_DURATION)
        view.setTopActionTitle(isCollapsed)
    }

    /**
     * The pixel height is truncated toward zero: rows of 72.5 times 3 give 217.
     */
    private fun listHeight(itemCount: Int) = (view.getProductItemHeight() * itemCount).toInt()

    interface View {
        fun setCardTitle(cardTitle: String)
        fun showProducts(coachProducts: MutableList<CoachProfileProduct>)
        fun refreshList()
        fun getProductItemHeight(): Float
        fun setCardClickablity(clickable: Boolean)
        fun setTopActionTitleAndListener(title: String)
        fun setTopActionTitle(isCollapsed: Boolean)
        fun animateListHeight(closeSize: Int, animationDuration: Long)
        fun showCard()
        fun hideCard()
    }

    companion object {
        const val COLLAPSED_COUNT = 3
        const val ANIMATION_DURATION = 300L
    }
}
