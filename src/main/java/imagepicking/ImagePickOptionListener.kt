package imagepicking

import velrato.android.ui.activity.presentation.screen.training.summary.presenter.TrainingSummaryPresenter

/** Opens what the user picked in the image-pick list: R.array.image_pick_options, camera first. */
class ImagePickOptionListener(private val view: TrainingSummaryPresenter.View) : (Int) -> Unit {
    override fun invoke(position: Int) {
        // Every position other than 0 opens the gallery.
        if (position == 0) view.startCamera() else view.startGallery()
    }
}
