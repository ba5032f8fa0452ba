package velrato.android.features.neohealth.domain.model.onyx.model

import androidx.annotation.StringRes
import velrato.android.virtuagym.pro.base54.R

/** How active the user is day to day: the scale takes it into its body-composition estimate. */
enum class NeoHealthOnyxActivityLevel(@StringRes val activityLevelResId: Int) {
    /**
     * The profile's stored level becomes one of these through valueOf, so the constant names must
     * match it exactly.
     */
    LOW(R.string.neo_health_onyx_activity_level_low),
    MEDIUM(R.string.neo_health_onyx_activity_level_medium),
    HIGH(R.string.neo_health_onyx_activity_level_high)
}
