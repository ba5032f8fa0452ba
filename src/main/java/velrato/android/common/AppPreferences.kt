package velrato.android.common

import android.content.Context

/** The app's own flags and settings, in the [SETTINGS] SharedPreferences. */
class AppPreferences(context: Context) {

    private val preferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)

    fun setBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)

    fun setLong(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    fun getLong(key: String, default: Long): Long = preferences.getLong(key, default)

    companion object {
        const val SETTINGS = "settings"
    }
}
