package velrato.android.common.presentation.navigation

import androidx.annotation.AnimRes
import velrato.android.virtuagym.pro.base54.R

/** The animations of a screen change: the one coming in and the one going out. */
enum class ActivityTransition(@AnimRes val enterAnim: Int, @AnimRes val exitAnim: Int) {
    /**
     * The new screen slides in from the right while the old one moves back to the left.
     */
    PUSH_IN_FROM_RIGHT(R.anim.push_in_from_right, R.anim.push_out_to_background_left)
}
