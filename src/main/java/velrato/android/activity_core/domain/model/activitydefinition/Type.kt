package velrato.android.activity_core.domain.model.activitydefinition

/** The kind of exercise an activity definition describes. */
enum class Type {
    /**
     * A third value would leave isCardio and isStrength both false.
     */
    STRENGTH,
    CARDIO
}
