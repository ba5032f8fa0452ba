package velrato.android.virtuagym.presentation.screen.neohealth.onyx.setting.model

import velrato.android.common.data.Gender
import velrato.android.common.data.unit.Timestamp
import velrato.android.features.neohealth.domain.model.onyx.model.NeoHealthOnyxActivityLevel

/** What the scale needs to know about the user, as the settings screen shows it. */
data class NeoHealthOnyxSettings(
    val gender: Gender?,
    val birthday: Timestamp?,
    val age: Int,
    val heightFormatted: String,
    val activityLevel: NeoHealthOnyxActivityLevel?
)
