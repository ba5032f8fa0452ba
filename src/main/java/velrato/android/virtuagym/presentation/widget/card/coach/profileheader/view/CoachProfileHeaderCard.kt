/*
 * Fills a coach profile header card with name, profession, bio, gender icon, checkmark and
 * picture, as the view of CoachProfileHeaderCardPresenter. The init block inflates the layout,
 * registers the card with the presenter and calls onViewAttached. loadData subscribes to the
 * presenter's coachDetailsBus for picture and gender updates and stores the subscriptions in the
 * presenter. The bio starts clamped to three lines with a full bio link. A card tap goes to the
 * presenter, which can call showFullBio.
 */
package velrato.android.virtuagym.presentation.widget.card.coach.profileheader.view

import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import velrato.android.common.data.Gender
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.image.loader.ImageLoader
import velrato.android.common.presentation.image.loader.ImageQualityPath
import velrato.android.common.presentation.widget.card.base.BaseCardView
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.widget.card.coach.profileheader.presenter.CoachProfileHeaderCardPresenter
import velrato.android.virtuagym.pro.base54.R

import javax.inject.Inject

import imageloading.ProfileImageRequestFactory

import kotlinx.android.synthetic.main.widget_coach_profile_header_card.view.*

class CoachProfileHeaderCard(context: Context, attrs: AttributeSet) : BaseCardView(context, attrs),
        CoachProfileHeaderCardPresenter.View {

    @Inject
    lateinit var presenter: CoachProfileHeaderCardPresenter

    @Inject
    lateinit var imageLoader: ImageLoader

    override fun injectDependencies() {
        Injector.obtain(this).inject(this)
    }

    override fun setCoachName(name: String) {
        coach_name.text = name
    }

    // contentView is set before presenter.onViewAttached, so the synthetic views exist when the
    // presenter starts calling setters.
    init {
        // BaseCardView's init has already injected the presenter read two lines below.
        val view = View.inflate(context, R.layout.widget_coach_profile_header_card, null)
        contentView = view
        presenter.view = this
        presenter.onViewAttached()
    }

    // A null bio clears the text, but the view is still made visible.
    override fun setCoachBio(coachBio: String?) {
        coach_bio_text.text = coachBio
        coach_bio_text.visible()
    }

    // Sets the transition name on the picture holder so it can act as a shared element in activity
    // transitions.
    fun setPictureTransitionName(transitionName: String) {
        coach_picture_holder.transitionName = transitionName
    }

    // Loads the image at the 220x220 coach thumbnail quality into profile_picture, and hands the
    // gender-neutral drawable to the request factory.
    override fun setCoachProfilePicture(imageId: String) {
        ProfileImageRequestFactory.createRequest(imageLoader, imageId,
                ImageQualityPath.COACH_HOME_THUMB_220_220,
                R.drawable.ic_gender_neutral)
                .into(profile_picture)
    }

    // Only drops the card click listener; it does not restore the three-line clamp or the link.
    override fun resetBioExpansion() {
        removeCardClickListener()
    }

    override fun setGender(gender: Gender) {
        gender_icon.setImageDrawable(ContextCompat.getDrawable(context, gender.getDrawableResId()))
        gender_icon.visibility = View.VISIBLE
    }

    // Installing a LayoutTransition with CHANGING enabled animates the container's size change
    // when maxLines is raised. 500 lines lifts the clamp in practice.
    override fun showFullBio() {
        show_more_text.gone()
        coach_profile_container.layoutTransition = LayoutTransition()
        coach_profile_container.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        coach_bio_text.maxLines = 500
    }

    override fun hideCoachCheckmark() {
        // INVISIBLE keeps the checkmark's space, so the header layout does not shift.
        connected_with_coach_checkmark.visibility = View.INVISIBLE
    }

    override fun canShowCard(): Boolean = true

    // For example, a five-line bio has lineCount 5 > 3, so it is clamped to 3 lines and the card
    // click opens the full bio. A bio of exactly 3 lines takes the else branch. lineCount is 0
    // until the text has been laid out, so that case also takes the else branch.
    override fun setInitialExpandedState() {
        if (coach_bio_text.lineCount > 3) {
            coach_bio_text.maxLines = 3
            show_more_text.text = resources.getString(R.string.full_bio)
            show_more_text.visible()

            setCardClickListener {
                presenter.onFullBioClicked()
            }
        } else {
            removeCardClickListener()
        }
    }

    override fun setCoachProfession(profession: String) {
        coach_profession.text = profession
    }

    override fun showCoachCheckmark() {
        connected_with_coach_checkmark.visibility = View.VISIBLE
    }

    override fun loadData() {
        // Each handler reuses the normal setters. The returned subscriptions are added to the
        // presenter's collection rather than kept by the card.
        presenter.subscriptions.add(presenter.coachDetailsBus.onReceiveProfilePictureUrl {
            setCoachProfilePicture(it)
        })

        presenter.subscriptions.add(presenter.coachDetailsBus.onReceiveGender {
            setGender(it)
        })
    }

    companion object

}
