package velrato.android.coaching.domain.model.coachprofile

import androidx.annotation.StringRes
import velrato.android.virtuagym.pro.base54.R

/** A field a coach is skilled in, shown as a tag on the coach's profile. */
enum class CoachSkill(@StringRes val nameResId: Int) {
    /**
     * Stored by name in coach_skill and read with valueOf, so renaming a constant makes stored
     * rows fail to load.
     */
    WEIGHT_LOSS(R.string.coach_skill_weight_loss),
    MUSCLE_GAIN(R.string.coach_skill_muscle_gain),
    NUTRITION(R.string.coach_skill_nutrition),
    CARDIO(R.string.coach_skill_cardio),
    REHABILITATION(R.string.coach_skill_rehabilitation)
}
