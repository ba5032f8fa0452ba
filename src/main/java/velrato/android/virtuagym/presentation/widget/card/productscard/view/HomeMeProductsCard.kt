/*
 * Shows the member's club credits in a list card, visible only when a preference flag allows
 * clients to view credits. The card inflates its layout, installs a credit adapter with no row
 * listener and registers itself as the presenter's view. loadData then asks the presenter for
 * credits, and the presenter switches the loader, list and error states through the View
 * callbacks. Each state change starts a delayed transition on the constraint layout, so the
 * visibility changes animate. Taps anywhere on the overlay go to presenter.onCardClicked.
 */
package velrato.android.virtuagym.presentation.widget.card.productscard.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import velrato.android.coaching.domain.model.credit.ClubMemberCredit
import velrato.android.common.VelratoAppBase
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.model.club.ClubFeatures
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.invisible
import velrato.android.common.extensions.onClick
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.widget.card.base.BaseCardView
import velrato.android.common.presentation.widget.loader.BrandAwareLoader
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.widget.card.productscard.presenter.HomeMeProductsCardPresenter
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

class HomeMeProductsCard(context: Context, attrs: AttributeSet) : BaseCardView(context, attrs), HomeMeProductsCardPresenter.View {

    @Inject
    lateinit var presenter: HomeMeProductsCardPresenter

    @Inject
    lateinit var userDetails: UserDetails

    @Inject
    lateinit var clubFeatures: ClubFeatures

    /**
     * Created in initView; showCredits uses it, so credits can only be shown after initView.
     */
    private lateinit var adapter: ClubMemberCreditItemAdapter

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun injectDependencies() {
        Injector.obtain(this).inject(this)
    }

    override fun canShowCard(): Boolean {
        // Whether clients may view their credits is a club feature flag kept in the preferences
        return clubFeatures.let {
            // A missing key reads as false, which hides the card.
            VelratoAppBase.prefs.getBoolean("feature.clients_can_view_credits", false)
        }
    }

    override fun loadData() {
        presenter.loadCredits()
    }

    override fun initView() {
        contentView = inflate(this.context, R.layout.widget_home_me_products_card, null)

        initCardClickListener()

        findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(this.context)

        // Rows get no listener, so single credits are not tappable; taps are handled for the whole
        // card by the overlay.
        adapter = ClubMemberCreditItemAdapter(
            listener = null
        )

        findViewById<RecyclerView>(R.id.list).adapter = adapter

        presenter.view = this
    }

    private fun initCardClickListener() {
        findViewById<FrameLayout>(R.id.overlay_view).onClick {
            presenter.onCardClicked()
        }
    }

    /**
     * The list becomes invisible rather than gone, so it keeps its space while the loader shows.
     */
    override fun showLoader() {
        TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.constraint_layout))
        findViewById<TextView>(R.id.error).gone()
        findViewById<RecyclerView>(R.id.list).invisible()
        findViewById<BrandAwareLoader>(R.id.loader).visible()
    }

    override fun hideLoader() {
        TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.constraint_layout))
        findViewById<TextView>(R.id.error).gone()
        findViewById<RecyclerView>(R.id.list).visible()
        findViewById<BrandAwareLoader>(R.id.loader).gone()
    }

    /**
     * With no items the title is cleared and the list removed from layout; with items the title is
     * set and the list shown. The error text is left as it was in both cases.
     */
    override fun showCredits(items: List<ClubMemberCredit>) {
        TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.constraint_layout))

        if (items.isNotEmpty()) {
            title = resources.getString(R.string.products)
            findViewById<RecyclerView>(R.id.list).visible()
        } else {
            title = null
            findViewById<RecyclerView>(R.id.list).gone()
        }

        // Posting runs the adapter update on the list's message queue after this call returns, so
        // the data swap follows the visibility change and the transition start.
        findViewById<RecyclerView>(R.id.list).post {
            adapter.credits = items
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * The loader is hidden and the list made invisible, so only the error text stands in the card
     * body.
     */
    override fun showError() {
        TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.constraint_layout))
        findViewById<TextView>(R.id.error).visible()
        findViewById<RecyclerView>(R.id.list).invisible()
        findViewById<BrandAwareLoader>(R.id.loader).gone()
    }
}
