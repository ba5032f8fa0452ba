package velrato.android.coaching.domain.model.coachprofile

import velrato.android.common.data.Gender
import java.io.Serializable

/** A member a coach coaches; [invited] once an invitation to activate the account went out. */
data class CoachClient(
    val id: Long,
    val name: String,
    val gender: Gender?,
    private val activated: Boolean,
    val invited: Boolean
) : Serializable {
    /**
     * Read through this method; CoachRepository stores it as 1 or 0 in the activated column.
     */
    fun isActivated(): Boolean = activated
}
