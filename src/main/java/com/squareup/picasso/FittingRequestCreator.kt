package com.squareup.picasso

import android.net.Uri
import android.widget.ImageView

/**
 * The app's image request (made by ImageLoader): centre-cropped into an ImageView without a size, it
 * fits the view, since Picasso cannot crop without one. In Picasso's package for its constructor.
 */
class FittingRequestCreator(picasso: Picasso, uri: Uri?) : RequestCreator(picasso, uri, 0) {

    private var cropped = false
    /**
     * Set by fit() or resize(); either one gives Picasso a target size.
     */
    private var sized = false

    override fun centerCrop(): RequestCreator = super.centerCrop().also { cropped = true }

    override fun fit(): RequestCreator = super.fit().also { sized = true }

    override fun resize(targetWidth: Int, targetHeight: Int): RequestCreator =
        super.resize(targetWidth, targetHeight).also { sized = true }

    override fun into(target: ImageView, callback: Callback?) {
        // Only a crop that has no size gets fit(), so an explicit size set through resize() is
        // kept.
        if (cropped && !sized) fit()
        super.into(target, callback)
    }
}
