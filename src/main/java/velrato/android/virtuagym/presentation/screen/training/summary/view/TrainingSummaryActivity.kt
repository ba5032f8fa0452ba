/*
 * Shows the end-of-workout summary and builds a shareable picture of it. onCreate wires the
 * buttons, injects dependencies and then hands itself to the presenter through onViewCreated. From
 * then on the presenter drives the screen by calling back into the View methods here: info cards,
 * muscle map, customizable option list, image rows and background image. Intent extras are read
 * lazily, on the presenter's first access. Sharing flattens several on-screen views into one
 * bitmap, writes it as a JPEG to the cache directory and offers it through a share chooser.
 * Picking a new background goes out through ImagePickerController and comes back in
 * onActivityResult.
 */
package velrato.android.virtuagym.presentation.screen.training.summary.view

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import velrato.android.activity_core.domain.model.activityinfo.ActivityInfo
import velrato.android.common.data.analytics.AnalyticsEvent
import velrato.android.common.data.analytics.AnalyticsParameterBuilder
import velrato.android.common.data.analytics.AnalyticsParameterEvent
import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.common.domain.branding.AccentColor
import velrato.android.common.domain.branding.PrimaryColor
import velrato.android.common.domain.conversion.DimensionConverter
import velrato.android.common.extensions.animateHide
import velrato.android.common.extensions.animateShow
import velrato.android.common.extensions.changeToolbarColorsToDarkMode
import velrato.android.common.extensions.getNavigationBarHeight
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.inflate
import velrato.android.common.extensions.onClick
import velrato.android.common.extensions.setTheOwnInsets
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.base.BaseActivity
import velrato.android.common.presentation.image.loader.ImageLoader
import velrato.android.common.presentation.image.loader.ImageQualityPath
import velrato.android.common.presentation.widget.dialog.DialogFactory
import velrato.android.logging.Logger
import velrato.android.ui.activity.presentation.screen.activity.player.model.audio.ActivityAudioPlayer
import velrato.android.ui.activity.presentation.screen.training.summary.model.TrainingSummaryItem
import velrato.android.ui.activity.presentation.screen.training.summary.model.TrainingSummaryOption
import velrato.android.ui.activity.presentation.screen.training.summary.presenter.TrainingSummaryPresenter
import velrato.android.ui.activity.presentation.widget.activityusedmusclegroups.view.MuscleGroupsView
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.widget.imagepicker.ImagePickerController
import velrato.android.virtuagym.pro.base54.R
import imagepicking.ImagePickOptionListener
import celebration.ConfettiStartRunnable
import kotlinx.android.synthetic.main.activity_training_summary.*
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/**
 * Acts as the presenter's View and as the ActivityStarter that ImagePickerController uses to
 * launch the camera or gallery from this activity.
 */
class TrainingSummaryActivity : BaseActivity(), TrainingSummaryPresenter.View, ImagePickerController.ActivityStarter {

    /**
     * All injected fields are set only by Injector in onCreate, so nothing may read them before
     * that call.
     */
    @Inject lateinit var imagePickerController: ImagePickerController
    @Inject lateinit var dialogFactory: DialogFactory
    @Inject lateinit var primaryColor: PrimaryColor
    @Inject lateinit var accentColor: AccentColor
    @Inject lateinit var dimensionConverter: DimensionConverter
    @Inject lateinit var activityAudioPlayer: ActivityAudioPlayer
    @Inject lateinit var presenter: TrainingSummaryPresenter
    @Inject lateinit var imageLoader: ImageLoader

    /**
     * The !! throws on first access if the launching intent carried no session guid.
     */
    override val sessionGuid: String by lazy { intent.getStringExtra(EXTRA_SESSION_GUID)!! }
    /**
     * Falls back to an empty string when no image id extra was supplied.
     */
    override val imageId: String by lazy { intent.getStringExtra(EXTRA_IMAGE_ID) ?: "" }
    override val isSkipAnimation: Boolean by lazy { intent.getBooleanExtra(EXTRA_SKIP_ANIMATION, false) }
    /**
     * The cast fails with an exception if the source-screen extra is absent.
     */
    override val sourceScreen: AnalyticsScreen by lazy { intent.getSerializableExtra(EXTRA_SOURCE_SCREEN) as AnalyticsScreen }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_training_summary)
        setSystemUI(BaseActivity.SystemUiDisplayOptions.WHITE_STATUSBAR_LIGHT_TRANSPARENT_NAV)
        setNavigationBarColor(R.color.white_fifty_percent_alpha, screen_container)
        setSupportActionBar(toolbar)
        toolbar.setBackgroundColor(Color.TRANSPARENT)
        displayCancel(toolbar)
        supportActionBar?.apply {
            title = ""
            setHomeAsUpIndicator(R.drawable.ic_clear_black_24dp)
        }
        toolbar.changeToolbarColorsToDarkMode()
        scroll_view.setTheOwnInsets()

        // The navigation bar is made transparent above, so the button's margin grows by the bar
        // height to stay above it.
        share_results_button.addNavigationBarBottomMargin()
        share_results_button.onClick { presenter.onShareResultsClicked() }
        change_image_button.onClick { showImagePickDialog() }
        change_values_button.onClick { presenter.view.showCustomizeOptions() }

        share_button.addNavigationBarBottomMargin()
        share_button.onClick { presenter.onShareClicked() }

        // Click listeners are registered before injection, but they run only on later taps, when
        // presenter is already set. onViewCreated must come after inject, because the presenter
        // calls straight back into methods that use the injected fields.
        Injector.obtain(this).inject(this)
        presenter.onViewCreated(this)
    }

    /**
     * Runs on every resume, so returning from the camera, gallery or share chooser tracks the
     * screen again. It also resumes audio, which onPause pauses.
     */
    override fun onResume() {
        super.onResume()
        val extras = AnalyticsParameterBuilder()
        extras.add(AnalyticsParameterEvent.SOURCE, presenter.view.sourceScreen.screenName)
        presenter.analyticsInteractor.trackScreen(AnalyticsScreen.TRAINING_SUMMARY, extras)
        activityAudioPlayer.resume()
    }

    override fun onPause() {
        super.onPause()
        activityAudioPlayer.pause()
    }

    override fun hideWorkoutFinishedText() {
        workout_complete_view.findViewById<TextView>(R.id.workout_finished).gone()
    }

    override fun playCompletionAnimation() {
        workout_complete_view.playAnimation()
        // The confetti is posted on the confetti view 1100 ms after the completion animation
        // starts, so the two do not begin together.
        confetti.postDelayed(ConfettiStartRunnable(this), 1100L)
    }

    override fun setKcalBurned(kcal: Int) {
        workout_complete_view.findViewById<TextView>(R.id.kcal_burned).text = kcal.toString()
    }

    override fun showShareResultsButton() {
        share_results_button.animateShow()
    }

    override fun hideShareResultsButton() {
        share_results_button.gone()
    }

    override fun loadClubLogo(imageUrl: String) {
        imageLoader
            .loadUrl(imageUrl)
            .placeholder(R.drawable.img_branding_logo)
            .fit().centerInside()
            .into(club_logo)
    }

    /**
     * With no muscle groups the widget is left as the layout defines it.
     */
    override fun showMuscleMap() {
        val muscleGroupItems = presenter.muscleGroupItems
        if (muscleGroupItems.isNotEmpty()) {
            workout_complete_view.findViewById<MuscleGroupsView>(R.id.muscle_man_widget).showMuscleGroups(muscleGroupItems)
        }
    }

    /**
     * Fills up to four info cards from the summary items; first throws NoSuchElementException if
     * no DURATION item is produced. Only ACTIVITIES, DISTANCE, WEIGHT_LIFTED and SETS_DONE
     * qualify, and ACTIVITIES is dropped when its title is "0". Example: ACTIVITIES "0", DISTANCE
     * "5 km", SETS_DONE "12" fills card 1 with 5 km and card 2 with 12.
     */
    override fun showInfoCards(activityInfos: List<ActivityInfo>) {
        val items = workout_complete_view.trainingSummaryOptionsInteractor.createTrainingSummaryItems(activityInfos)
        val durationView = workout_complete_view.findViewById<TextView>(R.id.duration_value)
        durationView.text = items.first { it.option == TrainingSummaryOption.DURATION }.title

        val infoOptions = listOf(
            TrainingSummaryOption.ACTIVITIES,
            TrainingSummaryOption.DISTANCE,
            TrainingSummaryOption.WEIGHT_LIFTED,
            TrainingSummaryOption.SETS_DONE
        )
        // titles and subtitles stay index-aligned; entry i of both goes to card i.
        val titles = ArrayList<String>()
        val subtitles = ArrayList<String>()
        for (item in items) {
            // An activity count of zero is not worth a card
            if (infoOptions.contains(item.option)
                && (item.option != TrainingSummaryOption.ACTIVITIES || item.title != "0")) {
                titles.add(item.title)
                subtitles.add(item.subtitle)
            }
        }

        val parentCards = listOf(
            workout_complete_view.findViewById<CardView>(R.id.single_info_card_1),
            workout_complete_view.findViewById<CardView>(R.id.single_info_card_2),
            workout_complete_view.findViewById<CardView>(R.id.single_info_card_3),
            workout_complete_view.findViewById<CardView>(R.id.single_info_card_4)
        )
        val titleViews = listOf(
            workout_complete_view.findViewById<TextView>(R.id.single_info_card_1_title),
            workout_complete_view.findViewById<TextView>(R.id.single_info_card_2_title),
            workout_complete_view.findViewById<TextView>(R.id.single_info_card_3_title),
            workout_complete_view.findViewById<TextView>(R.id.single_info_card_4_title)
        )
        val subtitleViews = listOf(
            workout_complete_view.findViewById<TextView>(R.id.single_info_card_1_subtitle),
            workout_complete_view.findViewById<TextView>(R.id.single_info_card_2_subtitle),
            workout_complete_view.findViewById<TextView>(R.id.single_info_card_3_subtitle),
            workout_complete_view.findViewById<TextView>(R.id.single_info_card_4_subtitle)
        )
        // Only cards that receive data are made visible; the rest keep the visibility the layout
        // gives them.
        titles.forEachIndexed { index, title ->
            titleViews[index].text = title
            subtitleViews[index].text = subtitles[index]
            parentCards[index].visible()
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the completion view's space in the layout while the
     * customize list is shown. Each list item calls back with presenter.options, so any change
     * rebuilds the image rows.
     */
    override fun showSummaryItems(items: List<TrainingSummaryItem>, animated: Boolean) {
        workout_complete_view.visibility = View.INVISIBLE
        for (item in items) {
            val itemView = TrainingSummaryListItemView(this, item) {
                presenter.view.showImageRows(presenter.options)
            }
            share_customize_options.addView(itemView)
        }

        share_button.visible()
        scroll_view.visible()
        // Alpha is zeroed first so fadeIn always starts from transparent. With animated false the
        // duration is 0 and the views appear at once.
        toolbar.alpha = 0f
        share_button.alpha = 0f
        scroll_view.alpha = 0f
        share_button.fadeIn(animated)
        toolbar.fadeIn(animated)
        scroll_view.fadeIn(animated)
    }

    /**
     * Rebuilds the overlay rows from the selected items in their original order, at most
     * MAX_IMAGE_ROW per row.
     */
    override fun showImageRows(items: List<TrainingSummaryItem>) {
        var selectedItems = ArrayList<TrainingSummaryItem>()
        items.forEach {
            if (it.isSelected) {
                selectedItems.add(it)
            }
        }
        val showMuscleItem = selectedItems.any { it.option == TrainingSummaryOption.MUSCLE_OVERVIEW }
        // Chunk from the end so that only the top row can be incomplete, keeping the original order
        val batches = selectedItems.asReversed().chunked(MAX_IMAGE_ROW).reversed()
        // Clearing first makes repeated calls replace the rows instead of stacking new ones.
        image_data_holder.removeAllViews()
        for (imageRow in batches) {
            val row = image_data_holder.inflate(R.layout.widget_training_summary_image_row, false) as LinearLayout
            // Without the muscle item, weightSum equals the row's item count, so a two-item row
            // gets 2. When the muscle overview is selected, every row keeps a sum of 3.
            row.weightSum = (if (showMuscleItem) MAX_IMAGE_ROW else Math.min(imageRow.size, MAX_IMAGE_ROW)).toFloat()
            image_data_holder.addView(row)
            for (item in imageRow.reversed()) {
                val itemView: View
                if (item.option == TrainingSummaryOption.MUSCLE_OVERVIEW) {
                    itemView = image_data_holder.inflate(R.layout.widget_training_summary_image_muscle_item, false)
                    val muscleGroupItems = presenter.muscleGroupItems
                    val musclesWidget = itemView.findViewById<MuscleGroupsView>(R.id.muscles_widget)
                    // The share version of the muscle map uses outline figures and white muscle
                    // colouring so it shows on top of the photo.
                    musclesWidget.findViewById<ImageView>(R.id.man_back_image).setImageResource(R.drawable.man_back_outline)
                    musclesWidget.findViewById<ImageView>(R.id.man_front_image).setImageResource(R.drawable.man_front_outline)
                    itemView.findViewById<MuscleGroupsView>(R.id.muscles_widget).setColor(Color.WHITE)
                    itemView.findViewById<MuscleGroupsView>(R.id.muscles_widget).showMuscleGroups(muscleGroupItems)
                } else {
                    itemView = image_data_holder.inflate(R.layout.widget_training_summary_image_item, false)
                    itemView.findViewById<TextView>(R.id.title_view).text = item.title
                    itemView.findViewById<TextView>(R.id.subtitle_view).text = item.subtitle
                }
                row.addView(itemView)
            }
        }
    }

    /**
     * Composes the share picture on a bitmap the size of the image view: photo, then overlay, club
     * logo at its x position along the top edge, the powered-by strip along the bottom, and the
     * data rows just above that strip. Offsets are view x positions and heights in pixels, so the
     * result matches the on-screen layout.
     */
    override fun shareImage() {
        // Draw image and overlay
        val bitmap = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        image.draw(canvas)
        picture_overlay.draw(canvas)

        val clubLogoBitmap = Bitmap.createBitmap(club_logo.width, club_logo.height, Bitmap.Config.ARGB_8888)
        val clubLogoCanvas = Canvas(clubLogoBitmap)
        club_logo.draw(clubLogoCanvas)
        canvas.drawBitmap(clubLogoBitmap, club_logo.x, 0f, null)

        val poweredByBitmap = Bitmap.createBitmap(powered_by_virtuagym.width, powered_by_virtuagym.height, Bitmap.Config.ARGB_8888)
        val poweredByCanvas = Canvas(poweredByBitmap)
        powered_by_virtuagym.draw(poweredByCanvas)
        canvas.drawBitmap(poweredByBitmap, powered_by_virtuagym.x, (bitmap.height - poweredByBitmap.height).toFloat(), null)

        val imageDataHolderHeight = image_data_holder.height
        // Skipped when the holder has no height, since Bitmap.createBitmap throws for a zero
        // dimension.
        if (imageDataHolderHeight > 0) {
            val imageDataBitmap = Bitmap.createBitmap(image_data_holder.width, imageDataHolderHeight, Bitmap.Config.ARGB_8888)
            val imageDataCanvas = Canvas(imageDataBitmap)
            image_data_holder.draw(imageDataCanvas)
            canvas.drawBitmap(imageDataBitmap, 0f, (bitmap.height - imageDataBitmap.height - poweredByBitmap.height).toFloat(), null)
        }

        var photoUri: Uri? = null
        try {
            // createTempFile adds its own unique part after this prefix, so two shares within one
            // second still get separate files.
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
            val fileName = "JPEG_" + timeStamp + "_training_summary_"
            val file = File.createTempFile(
                fileName,
                ".jpg",
                cacheDir
            )
            val outputStream = FileOutputStream(file)
            // Quality 100 is maximum JPEG quality. Any IOException before this point leaves
            // photoUri null.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            outputStream.flush()
            outputStream.close()
            // A FileProvider content URI lets the receiving app read a file in this app's private
            // cache. The authority must match the provider declared for the app.
            photoUri = FileProvider.getUriForFile(this, "velrato.android.virtuagym.pro.base54.fileprovider", file)
        } catch (e: IOException) {
            // The failure is only logged; because photoUri stays null, no share sheet opens.
            Logger.error(e)
        }

        if (photoUri != null) {
            // A chooser is always shown, so the user picks the target app each time.
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "image/jpeg"
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri)
            startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.share_image)))
        }
    }

    /**
     * Swaps the change-values button for the list of customizable summary options.
     */
    override fun showCustomizeOptions() {
        change_values_button.animateHide()
        share_customize_options.animateShow()
    }

    /**
     * The overlay is shown together with the image so the rows and text on top stay readable.
     */
    override fun loadImage(imageId: String) {
        imageLoader
            .load(imageId, ImageQualityPath.WORKOUT_THUMB_800_380)
            .placeholder(R.drawable.workout_fallback_image)
            .centerCrop()
            .into(image)

        picture_overlay.visible()
    }

    /**
     * Replaces the loaded image with a picked bitmap. shareImage draws the image view, so later
     * shares use the picked picture.
     */
    override fun setImage(bitmap: Bitmap) {
        image.setImageBitmap(bitmap)
    }

    override fun startCamera() {
        imagePickerController.openCamera(this)
    }

    override fun startGallery() {
        imagePickerController.openGallery(this)
    }

    override fun showImagePickDialog() {
        // The dialog entries come from the image_pick_options string array, and the listener
        // receives this activity to act on the choice.
        val imagePickDialog = dialogFactory.createListDialog(ArrayList(resources.getStringArray(R.array.image_pick_options).toList()), ImagePickOptionListener(this), null)
        imagePickDialog.show()
    }

    /**
     * Only request codes the picker controller claims are handled here; everything else goes to
     * the base class. A picked image is tracked and set as the background; a cancel keeps the
     * current image.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (imagePickerController.canHandleRequest(requestCode)) {
            imagePickerController.handleActivityResult(requestCode, resultCode, data, object : ImagePickerController.Listener {
                override fun onImagePicked(bitmap: Bitmap) {
                    presenter.analyticsInteractor.trackEvent(AnalyticsEvent.ACTION_TRAINING_SHARE_IMAGE_CHANGE)
                    presenter.view.setImage(bitmap)
                }

                override fun onImagePickCancelled() {}
            })
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Needs ConstraintLayout params, or the cast throws. It adds on top of the existing margin, so
     * each call raises it by another navigation-bar height.
     */
    fun View.addNavigationBarBottomMargin() {
        val params = layoutParams as ConstraintLayout.LayoutParams
        params.bottomMargin = this@TrainingSummaryActivity.getNavigationBarHeight() + params.bottomMargin
        layoutParams = params
    }

    /**
     * Fades the view to full opacity over 300 ms, or instantly when animated is false.
     */
    fun View.fadeIn(animated: Boolean) {
        animate()
            .alpha(1f)
            .setDuration(if (animated) 300L else 0L)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
    }

    /**
     * The transition override follows super.finish() so the screen leaves with the
     * push-out-to-right animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.push_in_from_background_right, R.anim.push_out_to_right)
    }

    companion object {
        private const val EXTRA_SOURCE_SCREEN = "extra_source_screen"
        private const val EXTRA_SESSION_GUID = "extra_session_guid"
        private const val EXTRA_SKIP_ANIMATION = "extra_skip_animation"
        private const val EXTRA_IMAGE_ID = "extra_image_id"
        /**
         * Largest number of items placed in one image row by showImageRows.
         */
        private const val MAX_IMAGE_ROW = 3

    }
}
