package velrato.android.common.domain.model.memberpermission

/** What the club lets a member of its staff (e.g. a coach) do for other members. */
enum class MemberPermissionsOption {
    /**
     * The name is the preference key in MemberPermissionsRepository, so renaming loses the stored
     * permission.
     */
    ADD_OR_SUBTRACT_CREDITS
}
