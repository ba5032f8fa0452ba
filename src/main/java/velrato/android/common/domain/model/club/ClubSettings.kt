package velrato.android.common.domain.model.club

import android.content.Context
import velrato.android.common.domain.model.club.member.ClubMemberIdentifier
import javax.inject.Inject

/** The club's settings as the club's server hands them on, kept in the [PREFERENCES] preferences. */
class ClubSettings @Inject constructor(context: Context) {

    /**
     * MODE_PRIVATE keeps the file to this app; other classes can open the same file by
     * [PREFERENCES].
     */
    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /** The identifiers a member registers with, first and second; null where the club asks for none. */
    var primaryIdentifierType: ClubMemberIdentifier.Type?
        get() = readType(KEY_PRIMARY_IDENTIFIER)
        set(value) = preferences.edit().putString(KEY_PRIMARY_IDENTIFIER, value?.name).apply()

    var secondaryIdentifierType: ClubMemberIdentifier.Type?
        get() = readType(KEY_SECONDARY_IDENTIFIER)
        set(value) = preferences.edit().putString(KEY_SECONDARY_IDENTIFIER, value?.name).apply()

    /** The address of the club's own privacy policy. */
    var privacyPolicyUrl: String?
        get() = preferences.getString(KEY_PRIVACY_POLICY_URL, null)
        set(value) = preferences.edit().putString(KEY_PRIVACY_POLICY_URL, value).apply()

    /**
     * Stores the constant's name, so a name that is no longer a Type makes valueOf throw
     * IllegalArgumentException.
     */
    private fun readType(key: String): ClubMemberIdentifier.Type? =
        preferences.getString(key, null)?.let { ClubMemberIdentifier.Type.valueOf(it) }

    companion object {
        /**
         * Public so other classes can open or clear the same file by name.
         */
        const val PREFERENCES = "club_settings"
        private const val KEY_PRIMARY_IDENTIFIER = "primary_identifier"
        private const val KEY_SECONDARY_IDENTIFIER = "secondary_identifier"
        private const val KEY_PRIVACY_POLICY_URL = "privacy_policy_url"
    }
}
