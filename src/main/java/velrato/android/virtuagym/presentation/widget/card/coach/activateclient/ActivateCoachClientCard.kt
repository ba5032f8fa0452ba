/*
 * A card that tells the coach the selected client is not activated yet, and offers two buttons:
 * one sends or resends an invitation, the other activates the client manually. The init block
 * reads a styled attribute that decides whether the gender icon is shown. It then reuses the
 * action bar or builds a new one, and lays out the title around the icon. initView attaches the
 * card to the presenter as its view. loadData then either hides the card or asks the presenter to
 * refresh it and subscribes to item clicks. The presenter calls back through the View methods, and
 * unsubscribe clears the subscriptions the presenter holds.
 */
package velrato.android.virtuagym.presentation.widget.card.coach.activateclient

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import velrato.android.common.VelratoAppBase
import velrato.android.common.extensions.applyStyledAttributes
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.widget.card.base.BaseCardView
import velrato.android.common.presentation.widget.card.base.DoubleButtonActionCard
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.pro.base54.R

import javax.inject.Inject

class ActivateCoachClientCard(context: Context, attrs: AttributeSet) : BaseCardView(context, attrs), ActivateCoachClientCardPresenter.View {

    @Inject
    lateinit var presenter: ActivateCoachClientCardPresenter

    /**
     * Set from the styled attribute in init; it decides the title layout and whether the icon
     * methods do anything.
     */
    private var hideIcon = false

    override fun injectDependencies() {
        Injector.obtain(this).inject(this)
    }

    override fun loadData() {
        // The card keeps listening while the client is pending or not activated yet; otherwise it is hidden.
        val shouldListenToActivationSuccess = presenter.view?.let { view ->
            if (view.isIconHidden()) {
                // Only icon-less cards read the stored pending flag, so a pending client that
                // counts as activated still keeps such a card. If presenter.view is null, the
                // check falls back to true.
                VelratoAppBase.prefs.getBoolean(ActivateCoachClientCardPresenter.KEY_SELECTED_CLIENT_PENDING, false) ||
                        !presenter.getSelectedCoachClient().isActivated()
            } else {
                !presenter.getSelectedCoachClient().isActivated()
            }
        } ?: true

        if (shouldListenToActivationSuccess) {
            presenter.updateCard()
            // Each call to loadData adds one more subscription to the presenter's shared set, and
            // that set is only emptied by unsubscribe.
            presenter.subscriptions.add(presenter.getRxBus().subscribe(ActivateClientBus.sItemClickedObservable) { item ->
                presenter.onItemClicked(item)
            })
        } else {
            presenter.view?.hideCard()
        }
    }

    override fun initView() {
        contentView = inflate(context, R.layout.view_activate_coach_client_card, null)
        // loadData reads presenter.view, so the card is registered here as the target of the
        // presenter's callbacks.
        presenter.view = this
    }

    /**
     * Releases the subscriptions added in loadData.
     */
    fun unsubscribe() {
        presenter.subscriptions.clear()
    }

    override fun canShowCard() = true

    override fun isIconHidden(): Boolean = hideIcon

    override fun hideCard() {
        visibility = View.GONE
    }

    override fun showMaleIcon() {
        // When hideIcon is true this call is ignored, so the icon stays gone as set in init.
        if (!hideIcon) {
            findViewById<ImageView>(R.id.icon).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_gender_profiles_male))
            findViewById<ImageView>(R.id.icon).visible()
        }
    }

    override fun showFemaleIcon() {
        if (!hideIcon) {
            findViewById<ImageView>(R.id.icon).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_gender_profiles_female))
            findViewById<ImageView>(R.id.icon).visible()
        }
    }

    override fun setActivationCardTitle(userName: String) {
        findViewById<TextView>(R.id.title_text).text = resources.getString(R.string.client_not_activated_yet, userName)
    }

    init {
        // This runs before the layout branch below, which depends on hideIcon.
        attrs.applyStyledAttributes(getContext(), R.styleable.ActivateCoachClientCard) { shouldHideIcon -> this.hideIcon = shouldHideIcon }
        // An existing action bar is only made visible. Otherwise a new one is added to the root
        // layout, stretched between the parent's sides and placed below the card. The cast works
        // because addView gives it ConstraintLayout params.
        doubleButtonBottomActionCard?.visible() ?: run {
            doubleButtonBottomActionCard = DoubleButtonActionCard(getContext()).also { card ->
                findViewById<ConstraintLayout>(R.id.root_view).addView(card)
                card.layoutParams = (card.layoutParams as ConstraintLayout.LayoutParams).apply {
                    leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                    rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                    topToBottom = findViewById<CardView>(R.id.card).id
                }
            }
        }
        // The left button always triggers the invitation and the right one manual activation,
        // whichever labels are set later.
        doubleButtonBottomActionCard?.let { card ->
            card.setLeftButtonClickListener {
                presenter.onSendInvitationClicked()
            }
            card.setRightButtonClickListener {
                presenter.onActivateManuallyClicked()
            }
        }
        val titleParams = findViewById<TextView>(R.id.title_text).layoutParams as ConstraintLayout.LayoutParams
        findViewById<TextView>(R.id.explanation_text).text = resources.getString(R.string.coach_client_not_activated)
        findViewById<TextView>(R.id.explanation_text).gravity = Gravity.CENTER_HORIZONTAL

        // Without an icon the title is pinned to the parent's top and the buttons are not shown
        // here. With an icon the title sits below it and the buttons are shown.
        if (hideIcon) {
            titleParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            findViewById<ImageView>(R.id.icon).gone()
        } else {
            titleParams.topToBottom = findViewById<ImageView>(R.id.icon).id
            doubleButtonBottomActionCard?.showButtons()
            findViewById<ImageView>(R.id.icon).visible()
        }
        // The constraints are applied by setting the edited params back on the view.
        findViewById<TextView>(R.id.title_text).layoutParams = titleParams
    }

    override fun showInvitationButtons() {
        doubleButtonBottomActionCard?.let { card ->
            card.setLeftButtonText(R.string.send_invitation)
            card.setRightButtonText(R.string.activate_manually)
        }
    }

    /**
     * Only the left label changes between the two button states.
     */
    override fun showResendInvitationButtons() {
        doubleButtonBottomActionCard?.let { card ->
            card.setLeftButtonText(R.string.resend_invitation)
            card.setRightButtonText(R.string.activate_manually)
        }
    }
}
