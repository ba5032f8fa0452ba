/*
 * Stores and reads the list density under one key in a private SharedPreferences file, using each
 * density's technical name.
 */
package velrato.android.ui.activity.presentation.screen.activity.diary.day.model

import android.content.Context
import javax.inject.Inject

/** The chosen density of the training's activity list, kept in the settings. */
class DisplayDensityInteractor @Inject constructor(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun getDisplayDensity(): DisplayDensity =
        preferences.getString(KEY_DISPLAY_DENSITY, null)
            ?.let { name -> DisplayDensity.values().firstOrNull { it.technicalName == name } }
            ?: DisplayDensity.COMFORTABLE

    fun setDisplayDensity(displayDensity: DisplayDensity) {
        // apply writes in the background, but later reads of the same preferences already see the
        // new value.
        preferences.edit().putString(KEY_DISPLAY_DENSITY, displayDensity.technicalName).apply()
    }

    private companion object {
        const val PREFERENCES = "training_details"
        const val KEY_DISPLAY_DENSITY = "display_density"
    }
}
