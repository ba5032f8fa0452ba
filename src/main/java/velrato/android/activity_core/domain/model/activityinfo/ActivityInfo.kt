package velrato.android.activity_core.domain.model.activityinfo

import velrato.android.activity_core.domain.model.activity.Activity
import velrato.android.activity_core.domain.model.activitydefinition.ActivityDefinition
import java.io.Serializable

/** A logged activity (none when only the exercise is shown) with the exercise it is of. */
class ActivityInfo(val activity: Activity?, val definition: ActivityDefinition) : Serializable {
    /**
     * This follows the definition, so it is known even when activity is null and only the exercise
     * is shown.
     */
    val isCardio: Boolean
        get() = definition.isCardio
}
