package velrato.android.coaching.domain.model.coachprofile

import velrato.android.common.data.Gender
import java.io.Serializable

/** A coach as the coach finder shows them: who they are and what they offer. */
data class CoachProfile(
    val id: Long,
    val name: String,
    val profession: String,
    val bio: String?,
    val pictureId: String?,
    val gender: Gender?,
    val skills: List<CoachSkill>,
    val products: List<CoachProfileProduct> = emptyList()
) : Serializable
