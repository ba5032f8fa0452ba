package velrato.android.activity_core.domain.model.activity.set

/** What a strength set counts. The editor's reps/time slider uses the declaration order as its positions. */
enum class SetType {
    REPS,
    SECONDS
}
