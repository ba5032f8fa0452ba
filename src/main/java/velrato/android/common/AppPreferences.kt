package velrato.android.common

import android.content.Context

/** The app's own flags and settings, in the [SETTINGS] SharedPreferences. */
class AppPreferences(context: Context) {

    private val preferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)

    fun setBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    companion object {
        const val SETTINGS = "settings"
    }
}
