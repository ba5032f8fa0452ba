/*
 * Renders video workouts as cards showing a thumbnail, a title and a duration rounded up to whole
 * minutes, and reports taps to a Listener. ListAdapter diffs each submitted list against the last
 * one with DIFF, so callers hand in new lists rather than changing the current one. Card width is
 * fixed once per view when it is created, from Size. Each bind fills in the content and rewires
 * the click for the item now at that position.
 */
package velrato.android.features.vod.presentation.screen.overview.view

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import velrato.android.common.extensions.dpToPx
import velrato.android.common.extensions.inflate
import velrato.android.common.extensions.onClick
import velrato.android.common.injection.CommonInjector
import velrato.android.common.presentation.image.loader.ImageQualityPath
import velrato.android.features.vod.presentation.screen.overview.model.VideoWorkoutListItem
import velrato.android.virtuagym.pro.base54.R

/** Video workouts with thumbnail, title and length; [size] SMALL for the cards of a collection row. */
class VideoWorkoutAdapter(private val size: Size, private val listener: Listener) :
    ListAdapter<VideoWorkoutListItem, VideoWorkoutAdapter.ViewHolder>(DIFF) {

    /**
     * A null widthDp leaves the inflated layout's width as it is. SMALL fixes the card at 240 dp,
     * which onCreateViewHolder converts to pixels for the device's density.
     */
    enum class Size(val widthDp: Int?) { DEFAULT(null), SMALL(240) }

    interface Listener {
        fun onWorkoutClicked(workout: VideoWorkoutListItem)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = view.findViewById(R.id.video_thumbnail)
        val title: TextView = view.findViewById(R.id.video_title)
        val duration: TextView = view.findViewById(R.id.video_duration)
    }

    /**
     * Fetched once per adapter from the common injector and shared by all of its binds.
     */
    private val imageLoader = CommonInjector.obtain().imageLoader()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = parent.inflate(R.layout.item_video_workout)
        // This runs only when a view is created, not on each bind, so recycled views keep the
        // width set by this adapter's Size.
        size.widthDp?.let { view.layoutParams.width = it.dpToPx(parent.context) }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val workout = getItem(position)
        holder.title.text = workout.title
        // Rounds up to whole minutes. 61 seconds gives (61 + 59) / 60 = 2, 60 seconds gives 1, and
        // 0 seconds gives 0.
        holder.duration.text = holder.itemView.resources.getString(R.string.video_duration_minutes, (workout.durationSeconds + 59) / 60)
        // Requests the 640x360 thumbnail variant, and the placeholder background shows while it
        // loads.
        imageLoader.load(workout.thumbnailId, ImageQualityPath.VIDEO_THUMB_640_360)
            .placeholder(R.drawable.bg_video_thumbnail)
            .into(holder.thumbnail)
        // The click handler is replaced on every bind and captures this workout, so a recycled
        // view reports the item it currently shows.
        holder.itemView.onClick { listener.onWorkoutClicked(workout) }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<VideoWorkoutListItem>() {
            // Items with the same id count as the same workout, so a changed title or duration is
            // handled as a change rather than as a removal plus an insertion.
            override fun areItemsTheSame(oldItem: VideoWorkoutListItem, newItem: VideoWorkoutListItem) = oldItem.id == newItem.id
            // Contents are compared with equals on the whole item, so any field that differs
            // rebinds the card.
            override fun areContentsTheSame(oldItem: VideoWorkoutListItem, newItem: VideoWorkoutListItem) = oldItem == newItem
        }
    }
}
