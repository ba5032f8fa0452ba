/*
 * Renders one workout history row and handles taps on it. It shows the title, a date-range caption
 * that depends on whether the workout is upcoming, current or expired, and a remote or fallback
 * image that turns gray and faded once the workout has expired. It also shows either a progress
 * section or a completed section, a delete button, and opens the workout detail when the row is
 * tapped. Each holder injects its own dependencies and builds its grayscale filter once in init.
 * Since holders are reused across items, bind sets every view's state on each call.
 */
package velrato.android.virtuagym.presentation.screen.workout.history.view

import android.annotation.SuppressLint
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import velrato.android.common.data.unit.Timestamp
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.color.ColorFilterFactory
import velrato.android.common.presentation.image.loader.ImageLoader
import velrato.android.common.presentation.image.loader.ImageQualityPath
import velrato.android.common.presentation.resource.ResourceRetriever
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.navigation.Navigator
import velrato.android.virtuagym.presentation.screen.workout.history.model.WorkoutHistoryItem
import velrato.android.virtuagym.pro.base54.R

import java.util.Locale

import javax.inject.Inject

class WorkoutHistoryItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    @Inject
    lateinit var imageLoader: ImageLoader

    @Inject
    lateinit var resourceRetriever: ResourceRetriever

    @Inject
    lateinit var colorFilterFactory: ColorFilterFactory

    @Inject
    lateinit var navigator: Navigator

    interface OnItemDeleteClickListener {
        fun onDeleteClicked(item: WorkoutHistoryItem)
    }

    var onItemDeleteClickListener: OnItemDeleteClickListener? = null
    /**
     * Built once per holder in init and reused on every bind.
     */
    val grayscaleFilter: ColorMatrixColorFilter

    init {
        // Each holder injects its dependencies through its own item view.
        Injector.obtain(itemView).inject(this)

        // An identity matrix with an offset of 10 added to red, green and blue, on the 0 to 255
        // scale; alpha is left as is. Example: the pixel (100,100,100) becomes (110,110,110).
        val brightenMatrix = floatArrayOf(
            1f,  0f,  0f,  0f, 10f, // red coef
            0f,  1f,  0f,  0f, 10f, // green coef
            0f,  0f,  1f,  0f, 10f, // blue coef
            0f,  0f,  0f,  1f,  0f  // alpha coef
        )
        val brightConvert = ColorMatrix(brightenMatrix)

        val grayscaleConvert = ColorMatrix()
        // Saturation 0 converts the image to gray first. postConcat then applies the brightening
        // after it, so a gray image is lightened slightly.
        grayscaleConvert.setSaturation(0f)
        grayscaleConvert.postConcat(brightConvert)
        grayscaleFilter = ColorMatrixColorFilter(grayscaleConvert)
    }

    @SuppressLint("SetTextI18n")
    fun bind(
        item: WorkoutHistoryItem,
        onItemDeleteClickListener: WorkoutHistoryItemViewHolder.OnItemDeleteClickListener?
    ) {
        // Stored on the holder so the delete click lambda reads the listener set by the latest
        // bind.
        this.onItemDeleteClickListener = onItemDeleteClickListener

        itemView.findViewById<TextView>(R.id.title).text = item.title

        val formattedStartDate = formatRelativeDate(item.startDate)
        val formattedEndDate = formatRelativeDate(item.endDate)
        val timeService = Timestamp.Factory

        // Future means today's end is before the start day. Expired means today's start is after
        // the end day, and expired is checked first. Example: a workout that ended yesterday gets
        // the expired caption, one starting tomorrow gets the future caption, and one that covers
        // today gets the default caption.
        val isFutureWorkout = timeService.now().endOfDay().isBefore(item.startDate.startOfDay())
        val isExpiredWorkout = timeService.now().startOfDay().isAfter(item.endDate.endOfDay())
        var caption = R.string.current_workout_start_end
        if (isExpiredWorkout) {
            caption = R.string.current_workout_start_end_expired
        } else if (isFutureWorkout) {
            caption = R.string.current_workout_start_end_future
        }
        // Each caption string is formatted with two arguments, the start date first and then the
        // end date.
        val stringUsedInFormat = itemView.resources.getString(caption)
        itemView.findViewById<TextView>(R.id.duration)
            .text = String.format(stringUsedInFormat, formattedStartDate, formattedEndDate)

        val imageURL = item.imageUrl
        // TextUtils.isEmpty treats both null and "" as empty, so either case shows the fallback
        // image.
        if (!TextUtils.isEmpty(imageURL)) {
            imageLoader.load(imageURL, ImageQualityPath.IMAGE_1280_720)
                .centerCrop()
                .into(itemView.findViewById<ImageView>(R.id.image))
        } else {
            itemView.findViewById<ImageView>(R.id.image)
                .setImageDrawable(resourceRetriever.getDrawable(
                    R.drawable.workout_fallback_image
                ))
        }

        // Uses the same test as isExpiredWorkout. The filter is reset to null and alpha to 1 when
        // the test fails, so a recycled holder does not keep an earlier row's gray look.
        val grayScale = timeService.now().startOfDay().isAfter(item.endDate.endOfDay())
        itemView.findViewById<ImageView>(R.id.image)
            .colorFilter = if (grayScale) grayscaleFilter else null
        itemView.alpha = if (grayScale) 0.8f else 1f

        // Rounds the share of done exercises to a whole percent. Example: 3 done of 8 gives 37.5,
        // which rounds to 38.
        val donePercentage: Int = Math.round(item.doneExerciseCount / item.exerciseCount.toDouble() * 100).toInt()
        val doneExercises = item.doneExerciseCount
        val doneExercisesText = resourceRetriever.getString(R.string.current_workout_exercises_done)
        val doneExercisesTextPlural = String.format(doneExercisesText, doneExercises)
        var progressText = String.format(
            resourceRetriever.getString(R.string.percentage),
            donePercentage
        )
        // Both branches set the visibility of all five views, because a reused holder may last
        // have shown the other state. Example: 8 of 8 done gives 100, which shows the checkmark
        // and the completed text instead.
        if (donePercentage < 100) {
            itemView.findViewById<ProgressBar>(R.id.progress).progress = donePercentage
            itemView.findViewById<TextView>(R.id.done_exercises).text =
                doneExercisesTextPlural
            itemView.findViewById<TextView>(R.id.done_percentage).text =
                progressText
            itemView.findViewById<ProgressBar>(R.id.progress).visible()
            itemView.findViewById<TextView>(R.id.done_exercises).visible()
            itemView.findViewById<TextView>(R.id.done_percentage).visible()
            itemView.findViewById<ImageView>(R.id.checkmark).gone()
            itemView.findViewById<TextView>(R.id.completed_text).gone()
        } else {
            // Joins the completed label and the exercise count text with " - " into one line.
            progressText = resourceRetriever.getString(R.string.completed)
            itemView.findViewById<TextView>(R.id.completed_text)
                .text = "$progressText - $doneExercisesTextPlural"
            itemView.findViewById<ProgressBar>(R.id.progress).gone()
            itemView.findViewById<TextView>(R.id.done_exercises).gone()
            itemView.findViewById<TextView>(R.id.done_percentage).gone()
            itemView.findViewById<ImageView>(R.id.checkmark).visible()
            itemView.findViewById<TextView>(R.id.completed_text).visible()
        }

        // With a listener set, the remove button reports this row's item. Without one, the button
        // is hidden.
        if (this.onItemDeleteClickListener != null) {
            itemView.findViewById<ImageView>(R.id.remove_button)
                .setOnClickListener { this.onItemDeleteClickListener?.onDeleteClicked(item) }
        } else {
            itemView.findViewById<ImageView>(R.id.remove_button).gone()
        }

        // Tapping anywhere else on the row opens the detail screen for this item.
        itemView.setOnClickListener { navigator.openWorkoutDetail(item) }
    }

    /**
     * Both instants are moved to the start of their day, and DAY_IN_MILLIS is the smallest unit
     * used, so the result is a day-level phrase such as "tomorrow" or "3 days ago". The phrase is
     * then lowercased in the default locale.
     */
    private fun formatRelativeDate(timestamp: Timestamp): String {
        val dateInMilliseconds: Long = timestamp.startOfDay().millis
        val currentTimeInMilliseconds = Timestamp.Factory.now().startOfDay().millis
        val dateString = DateUtils.getRelativeTimeSpanString(
            dateInMilliseconds,
            currentTimeInMilliseconds,
            DateUtils.DAY_IN_MILLIS
        ).toString()
        return dateString.lowercase(Locale.getDefault())
    }

    companion object {
        const val NONE = 0
    }
}
