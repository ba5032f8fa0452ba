package velrato.android.common.domain.model.club.feature

/** The optional features a club switches on for its members. */
enum class ClubFeatureOption {
    /** The club's class schedule and booking. */
    SCHEDULE
}
