package velrato.android.features.vod.presentation.screen.overview.model

/** The on-demand video library, or the club's own videos. */
enum class VideoWorkoutContentType { VOD_VIDEO, CLUB_VIDEO }
