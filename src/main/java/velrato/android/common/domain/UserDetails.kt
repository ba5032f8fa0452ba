package velrato.android.common.domain

import android.content.Context
import javax.inject.Inject

/** The signed-in user's account, kept in the [PREFERENCES] SharedPreferences. */
class UserDetails @Inject constructor(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    val isLoggedIn: Boolean
        get() = preferences.contains(KEY_USER_ID)

    fun signIn(userId: Long, email: String) {
        preferences.edit().putLong(KEY_USER_ID, userId).putString(KEY_EMAIL, email).apply()
    }

    companion object {
        const val PREFERENCES = "user_details"
        const val KEY_USER_ID = "user_id"
        private const val KEY_EMAIL = "email"
    }
}
