package velrato.android.activity_core.domain.model.activity.set

import java.io.Serializable

/** One logged set of a strength activity: [value] repetitions with [weight] kilograms. */
data class StrengthSet(val value: Int, val weight: Double) : Serializable
