package velrato.android.common

import android.content.Context

/** The app's own small settings and remembered values, kept in the [PREFERENCES] preferences. */
class Prefs(context: Context) {

    /**
     * MODE_PRIVATE keeps the file to this app. Every Prefs made over the same name shares the same
     * data.
     */
    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /** A remembered value of the signed-in user (e.g. "selected_coach_client.name"), null while unset. */
    fun getUserPreference(key: String): String? = preferences.getString(key, null)

    fun setBoolean(key: String, value: Boolean) {
        // apply writes in the background and returns at once; a read right after already sees the
        // new value.
        preferences.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)

    fun setLong(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    fun getLong(key: String, default: Long): Long = preferences.getLong(key, default)

    companion object {
        const val PREFERENCES = "app_prefs"
    }
}
