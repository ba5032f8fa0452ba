package velrato.android.common.data.unit

import java.io.Serializable

/** Burnt energy in kcal. */
data class Calories(val value: Int) : Serializable
