package velrato.android.common.presentation.widget.edittext

/** What a [CustomInputFilter] lets through: characters of an email address, or anything but emoji. */
enum class InputFilterType {
    /**
     * EMAIL keeps printable ASCII without spaces. NO_EMOJI drops emoji and the characters that
     * join them.
     */
    EMAIL,
    NO_EMOJI
}
