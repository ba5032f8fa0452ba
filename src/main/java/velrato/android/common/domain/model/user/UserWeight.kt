package velrato.android.common.domain.model.user

import velrato.android.common.data.unit.Weight
import java.io.Serializable

/** A user an activity is logged for, with the body weight its calories are worked out from. */
class UserWeight(val userId: Long, val weight: Weight) : Serializable
