package velrato.android.common.domain

import android.content.Context
import javax.inject.Inject

/** How this build of the app is set up: the setting [KEY_DEVELOPER_APP] in the [SETTINGS] preferences. */
class AppSettings @Inject constructor(context: Context) {

    /**
     * Shares the "settings" file with PrimaryColor.SETTINGS. The flag reads false until something
     * writes it.
     */
    private val preferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)

    /** A developer build shows empty states where other builds promote features. */
    val isDeveloperApp: Boolean
        get() = preferences.getBoolean(KEY_DEVELOPER_APP, false)

    companion object {
        const val SETTINGS = "settings"
        const val KEY_DEVELOPER_APP = "developer_app"
    }
}
