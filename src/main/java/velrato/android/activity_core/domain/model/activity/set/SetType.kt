package velrato.android.activity_core.domain.model.activity.set

/** What a strength set counts, with the [unit] shown after the count. The editor's reps/time slider uses the declaration order as its positions. */
enum class SetType(val unit: String) {
    /**
     * First position of the editor's slider; moving it shifts every position.
     */
    REPS("x"),
    SECONDS("s")
}
