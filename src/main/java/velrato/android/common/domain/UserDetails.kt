package velrato.android.common.domain

import android.content.Context
import javax.inject.Inject

/** The signed-in user and their club, kept in the settings. */
class UserDetails @Inject constructor(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /** The address of the club's logo, none when the club has no own branding. */
    fun getClubLogoUrl(): String? = preferences.getString(KEY_CLUB_LOGO_URL, null)

    companion object {
        const val PREFERENCES = "user_details"
        const val KEY_CLUB_LOGO_URL = "club_logo_url"
    }
}
