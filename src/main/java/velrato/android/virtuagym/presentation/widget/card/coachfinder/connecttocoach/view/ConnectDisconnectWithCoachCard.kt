/*
 * Card that shows the user's and the coach's profile pictures and lets a user who is not a coach
 * connect to or disconnect from that coach. Data work lives in the presenter, whose View interface
 * the card implements for pictures, card state and dialogs. The card's buttons and dialogs call
 * presenter.connectWithCoach or presenter.leaveCoach. loadData registers presenter callbacks on
 * the coach bus for connect and disconnect events and keeps them in the presenter's subscriptions.
 * initView sets presenter.view to this card, and the disconnect flow reaches the card again
 * through that reference.
 */
package velrato.android.virtuagym.presentation.widget.card.coachfinder.connecttocoach.view

import android.app.Dialog
import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.conversion.DimensionConverter
import velrato.android.common.domain.model.club.ClubFeatures
import velrato.android.common.extensions.gone
import velrato.android.common.presentation.image.loader.ImageLoader
import velrato.android.common.presentation.image.loader.ImageQualityPath
import velrato.android.common.presentation.widget.card.base.BaseCardView
import velrato.android.common.presentation.widget.dialog.DialogFactory
import velrato.android.common.presentation.widget.dialog.base.OkCancelDialog
import velrato.android.common.presentation.widget.image.RoundedImageView
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.widget.card.coachfinder.connecttocoach.presenter.ConnectDisconnectWithCoachCardPresenter
import velrato.android.virtuagym.pro.base54.R

import javax.inject.Inject

import callbacks.PresenterCallback

import imageloading.ProfileImageRequestFactory

class ConnectDisconnectWithCoachCard(context: Context, attrs: AttributeSet) : BaseCardView(context, attrs),
    ConnectDisconnectWithCoachCardPresenter.View {

    @Inject lateinit var userDetails: UserDetails
    @Inject lateinit var imageLoader: ImageLoader
    @Inject lateinit var presenter: ConnectDisconnectWithCoachCardPresenter
    @Inject lateinit var dimensionConverter: DimensionConverter
    @Inject lateinit var dialogFactory: DialogFactory
    @Inject lateinit var clubFeatures: ClubFeatures

    /**
     * The three states that setCardState renders; CONNECTED_WITH_OTHER_COACH is the only state in
     * which no bottom action is offered.
     */
    enum class State { CONNECTED_WITH_COACH, CONNECTED_WITH_OTHER_COACH, NOT_CONNECTED }

    /**
     * Coaches never see this card.
     */
    override fun canShowCard() = !userDetails.isCoach()

    override fun injectDependencies() {
        Injector.obtain(this).inject(this)
    }

    override fun loadData() {
        // Both subscriptions are stored in presenter.subscriptions, so the presenter holds them;
        // the two PresenterCallback instances differ only in their second argument.
        presenter.subscriptions.add(presenter.coachBus.subscribeToCoachConnected(PresenterCallback(presenter, 0)))
        presenter.subscriptions.add(presenter.coachBus.subscribeToCoachDisconnected(PresenterCallback(presenter, 1)))
    }

    override fun initView() {
        val view = View.inflate(context, R.layout.widget_connect_to_coach_card, null)
        contentView = view
        title = resources.getString(R.string.connection)
        // Links the presenter back to this card; the OK action of showDisconnectConfirmDialog goes
        // through presenter.view, so it relies on this assignment.
        presenter.view = this
    }

    override fun setCoachProfilePicture(imageId: String) {
        // The coach picture is loaded by image id through the profile request factory at the
        // 220x220 coach thumbnail quality, with the neutral avatar as placeholder, into the
        // right-hand image.
        ProfileImageRequestFactory.createRequest(
            imageLoader,
            imageId,
            ImageQualityPath.COACH_HOME_THUMB_220_220,
            R.drawable.ic_gender_neutral
        ).into(findViewById<RoundedImageView>(R.id.right_profile_picture))
    }

    override fun setUserProfilePicture(url: String) {
        // The user picture comes from a plain URL instead and is center-cropped into the left-hand
        // image, with the same placeholder.
        val builder = imageLoader.loadUrl(url)
        builder.centerCrop()
        builder.placeholder(R.drawable.ic_gender_neutral)
        builder.into(findViewById<RoundedImageView>(R.id.left_profile_picture))
    }

    /**
     * Set the UI for the connecting card depending on the state.
     * Must be one of the listed States
     */
    override fun setCardState(state: State) {
        when (state) {
            State.NOT_CONNECTED -> {
                // Not connected: the dash line turns grey, and a bottom action in the accent color
                // opens the connect confirmation.
                findViewById<ImageView>(R.id.dash_line).setColorFilter(
                    ContextCompat.getColor(
                        context,
                        R.color.fg_text_secondary
                    ),
                    PorterDuff.Mode.SRC_IN
                )
                findViewById<TextView>(R.id.explanation_title).setText(R.string.connect_to_coach_card_title_connect)
                findViewById<TextView>(R.id.explanation_text).setText(R.string.connect_to_coach_explanation_connect)

                showBottomActionCard()
                bottomActionCard?.apply {
                    setText(R.string.connect_to_coach_card_connect)
                    setTextColor(accentColor.getColor())
                    textGravityAlignment = Gravity.CENTER
                    updateView()
                    // The coach name is read from the presenter when the action is tapped, not
                    // when the state is set.
                    setCardClickListener { showConnectConfirmDialog(presenter.coachProfile.name) }
                }
            }
            State.CONNECTED_WITH_COACH -> {
                // Connected: the dash line takes the accent color and the bottom action becomes a
                // disconnect button in the error color.
                findViewById<ImageView>(R.id.dash_line).setColorFilter(
                    accentColor.getColor(),
                    PorterDuff.Mode.SRC_IN
                )
                findViewById<TextView>(R.id.explanation_title).setText(R.string.connect_to_coach_card_title_connected)
                findViewById<TextView>(R.id.explanation_text).setText(R.string.connect_to_coach_explanation_connected)

                showBottomActionCard()
                bottomActionCard?.let {
                    it.setText(R.string.disconnect)
                    it.setTextColor(ContextCompat.getColor(context, R.color.error))
                    it.textGravityAlignment = Gravity.CENTER
                    it.updateView()
                    it.setCardClickListener { showDisconnectConfirmDialog(presenter.coachProfile.name) }
                }
            }
            State.CONNECTED_WITH_OTHER_COACH -> {
                // Connected elsewhere: both pictures fade to 60% opacity, the line turns grey, the
                // "cannot" explanation is shown and the bottom action is hidden.
                findViewById<RoundedImageView>(R.id.left_profile_picture).alpha = 0.6f
                findViewById<RoundedImageView>(R.id.right_profile_picture).alpha = 0.6f

                findViewById<ImageView>(R.id.dash_line).setColorFilter(
                    ContextCompat.getColor(
                        context,
                        R.color.fg_text_secondary
                    ),
                    PorterDuff.Mode.SRC_IN
                )
                findViewById<TextView>(R.id.explanation_title).setText(R.string.connect_to_coach_card_title_connect)
                findViewById<TextView>(R.id.explanation_text).setText(R.string.connect_to_coach_explanation_cannot)

                bottomActionCard?.gone()
            }
        }
    }

    override fun showConnectConfirmDialog(coachName: String) {
        val explanation = resources.getString(R.string.connect_with_coach_explanation, coachName)
        showOptionDialog(R.string.connect, explanation, R.string.connect) {
            presenter.connectWithCoach()
        }
    }

    /**
     * Second step of disconnecting: the presenter leaves the coach only after this credits dialog
     * is confirmed.
     */
    override fun showDisconnectConfirmCreditDialog(coachName: String) {
        val explanation = resources.getString(R.string.disconnect_coach_explanation, coachName)
        showOptionDialog(R.string.credits, explanation, R.string.disconnect) {
            presenter.leaveCoach()
        }
    }

    /**
     * First step of disconnecting: OK opens the credits dialog instead of disconnecting straight
     * away.
     */
    override fun showDisconnectConfirmDialog(coachName: String) {
        val title = resources.getString(R.string.question_disconnect_coach, coachName)
        showOptionDialog(R.string.connect_to_coach_card_title_connected, title, R.string.disconnect) {
            presenter.view.showDisconnectConfirmCreditDialog(presenter.coachProfile.name)
        }
    }

    override fun showErrorDialog() {
        dialogFactory.createErrorDialog(R.string.error_something_wrong_try_again).show()
    }

    /**
     * Builds a prompt dialog from the factory; OK dismisses the dialog before running
     * positiveCallback, while cancel only cancels it without running the callback.
     */
    fun showOptionDialog(title: Int, explanation: String, positiveButton: Int, positiveCallback: () -> Unit) {
        dialogFactory.createPromptDialog(resources.getString(title), explanation, positiveButton).apply {
            listener = object : OkCancelDialog.Listener {
                override fun onOkClicked(dialog: Dialog?) {
                    dialog?.dismiss()
                    positiveCallback()
                }

                override fun onCancelClicked(dialog: Dialog?) {
                    dialog?.cancel()
                }
            }
            show()
        }
    }
}
