package velrato.android.common.domain.model.club.member

import java.io.Serializable

/** One detail by which a club knows its member, for example the member number, as the member gave it. */
class ClubMemberIdentifier(val type: Type, val value: String) : Serializable {

    /**
     * The kinds of identifier a club can ask for. [hasIdentifierInputField]: the member types it into
     * a field of its own (the email is asked for anyway); [onlyDigits]: it holds digits alone.
     */
    enum class Type(val hasIdentifierInputField: Boolean, val onlyDigits: Boolean) {
        /**
         * The constant names are stored in ClubSettings, so renaming one makes a stored setting
         * unreadable there.
         */
        MEMBER_NUMBER(true, true),
        BIRTHDAY(true, false),
        EMAIL(false, false)
    }
}
