package velrato.android.coaching.domain.model.coachprofile

import java.io.Serializable

/** A product a coach sells (a training package, a plan...), at [price] in the ISO 4217 [currency]. */
data class CoachProfileProduct(
    val id: Long,
    val name: String,
    val price: Double,
    val currency: String
) : Serializable
