package velrato.android.common.presentation.image.loader

/** The size variant of a server image: the path segment under which the image server keeps it. */
enum class ImageQualityPath(val path: String) {
    IMAGE_ZOOM_THUMB_1280_1280("thumb_1280_1280"),
    ACTIVITY_THUMB_180_180("thumb_180_180"),
    VIDEO_THUMB_640_360("thumb_640_360"),
    WORKOUT_THUMB_800_380("thumb_800_380"),
    IMAGE_1280_720("thumb_1280_720"),
    /**
     * This entry, CLUB_MEMBER and PROFILE_PICTURE share one path segment, so all three fetch the
     * same server image.
     */
    COACH_HOME_THUMB_220_220("thumb_220_220"),
    CLUB_MEMBER_THUMB_220_220("thumb_220_220"),
    ACTIVITY_STREAM_THUMB_64_64("thumb_64_64"),
    PROFILE_PICTURE_THUMB_220_220("thumb_220_220")
}
