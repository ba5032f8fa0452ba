/*
 * Shows a coach's products as a list of rows inside an expandable card, with the presenter
 * deciding what to show. initView inflates the layout, sends card clicks to the presenter's
 * top-action handler and registers this view with the presenter. loadData subscribes a
 * CoachDetailsBusListener that wraps the presenter to the coach details bus. The presenter then
 * calls back into the View methods to fill rows, set labels, toggle clickability and animate the
 * list height. The lateinit presenter must be injected before initView or loadData run, or the
 * first access throws.
 */
package velrato.android.virtuagym.presentation.widget.card.coachfinder.products.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import coachbus.CoachDetailsBusListener
import velrato.android.coaching.domain.model.coachprofile.CoachProfileProduct
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.widget.card.base.BaseCardView
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.widget.card.coachfinder.products.presenter.CoachProductsCardPresenter
import velrato.android.virtuagym.presentation.widget.coachproduct.CoachProductItemView
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.widget_coach_products_card.view.*

class CoachProductsCard(context: Context, attrs: AttributeSet) : BaseCardView(context, attrs), CoachProductsCardPresenter.View {

    @Inject lateinit var presenter: CoachProductsCardPresenter

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun injectDependencies() {
        Injector.obtain(this).inject(this)
    }

    override fun loadData() {
        // The subscription goes into the presenter's subscriptions collection, next to its other
        // subscriptions.
        presenter.subscriptions.add(presenter.coachDetailsBus.subscribe(CoachDetailsBusListener(presenter)))
    }

    override fun initView() {
        val view = View.inflate(context, R.layout.widget_coach_products_card, null)
        contentView = view
        // A tap anywhere on the card does the same as the header action set in
        // setTopActionTitleAndListener.
        setCardClickListener {
            presenter.onTopActionButtonClicked()
        }
        // This is set only after the content view is inflated, so presenter callbacks can reach
        // the synthetic child views.
        presenter.view = this
    }

    override fun setTopActionTitle(isCollapsed: Boolean) {
        // A collapsed list offers "show more" and an expanded one offers "show less".
        val textStringId = if (isCollapsed) {
            R.string.show_more
        } else {
            R.string.show_less
        }
        topActionTextView.text = resources.getString(textStringId)
    }

    override fun setTopActionTitleAndListener(title: String) {
        setHeaderAction(title) { presenter.onTopActionButtonClicked() }
    }

    override fun setCardTitle(cardTitle: String) {
        title = cardTitle
    }

    // getDimension returns the height in pixels as an unrounded float.
    override fun getProductItemHeight(): Float {
        return resources.getDimension(R.dimen.coach_product_item_height)
    }

    override fun isExpandable(): Boolean {
        return true
    }

    override fun setCardClickablity(clickable: Boolean) {
        if (clickable) {
            // This installs the same listener as initView, so toggling clickability back on
            // restores the original behaviour.
            setCardClickListener {
                presenter.onTopActionButtonClicked()
            }
        } else {
            removeCardClickListener()
        }
    }

    override fun showProducts(coachProducts: MutableList<CoachProfileProduct>) {
        // Clearing first keeps repeated calls from appending duplicate rows.
        products_container.removeAllViews()
        coachProducts.forEach {
            val productItemView = CoachProductItemView(context, it, null)
            products_container.addView(productItemView)
        }
    }

    override fun refreshList() {
        requestLayout()
    }

    override fun animateListHeight(closeSize: Int, animationDuration: Long) {
        // The animation runs from the container's current laid-out height to closeSize, so it can
        // shrink or grow the list. For example, 600 to 240 collapses it.
        val heightAnimator = ValueAnimator.ofInt(products_container.height, closeSize)
        // A factor of 2 slows the end of the motion more sharply than the default decelerate
        // curve.
        heightAnimator.interpolator = DecelerateInterpolator(2f)
        heightAnimator.duration = animationDuration
        heightAnimator.addUpdateListener {
            val value = it.animatedValue as Int
            // Each frame writes a fixed height into the layout params and then requests a layout
            // pass. The container keeps the final closeSize height after the animation ends.
            products_container.layoutParams.height = value
            requestLayout()
        }
        heightAnimator.start()
    }

    override fun hideCard() {
        gone()
    }

    override fun showCard() {
        visible()
    }
}
