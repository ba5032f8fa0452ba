package velrato.android.ui.activity.presentation.screen.activity.diary.day.model

import androidx.annotation.DrawableRes

/** One activity row of a training day. */
class ActivityDiaryDayItem(
    val title: String,
    val subtitle: String,
    val imageUrl: String,
    @DrawableRes val placeholderResource: Int
)
