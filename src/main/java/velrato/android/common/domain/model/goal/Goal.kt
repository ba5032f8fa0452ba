package velrato.android.common.domain.model.goal

import android.content.res.Resources
import velrato.android.virtuagym.pro.base54.R
import java.io.Serializable

/** A training goal a workout is made for; [id] is its position in the array `plan_goals`, from 1. */
data class Goal(val id: Int, val name: String) : Serializable {
    /**
     * Index 0 becomes id 1, so reordering plan_goals changes every goal's id.
     */
    companion object {
        fun all(resources: Resources): List<Goal> =
            resources.getStringArray(R.array.plan_goals).mapIndexed { index, name -> Goal(index + 1, name) }
    }
}
