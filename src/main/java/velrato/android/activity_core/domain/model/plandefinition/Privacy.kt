package velrato.android.activity_core.domain.model.plandefinition

import androidx.annotation.StringRes
import velrato.android.virtuagym.pro.base54.R

/** Who may see a plan definition; stored by its position. */
enum class Privacy(@StringRes val nameResId: Int) {
    /**
     * Stored by position, so add new values only at the end; reordering would change the privacy
     * of saved plans.
     */
    PRIVATE(R.string.privacy_private),
    CLUB(R.string.privacy_club),
    PUBLIC(R.string.privacy_public);

    companion object {
        /** The options a workout offers, in the editor's order. */
        val WORKOUT: List<Privacy> = values().toList()
    }
}
