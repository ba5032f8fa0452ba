/*
 * Resolves the dark shade of the club's colour the same way PrimaryColor resolves the primary one,
 * falling back to R.color.primary_dark.
 */
package velrato.android.common.domain.branding

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/** The dark shade of the club's brand colour: the setting [KEY_PRIMARY_DARK_COLOR] ("#RRGGBB"), by default R.color.primary_dark. */
class PrimaryDarkColor @Inject constructor(private val context: Context) {

    fun getColor(): Int {
        // Reads PrimaryColor's SETTINGS file, so both shades live in one preferences store.
        val stored = context.getSharedPreferences(PrimaryColor.SETTINGS, Context.MODE_PRIVATE).getString(KEY_PRIMARY_DARK_COLOR, null)
        // A string Color.parseColor rejects is caught and treated like a missing one.
        return stored?.let { runCatching { Color.parseColor(it) }.getOrNull() }
            ?: ContextCompat.getColor(context, R.color.primary_dark)
    }

    companion object {
        const val KEY_PRIMARY_DARK_COLOR = "club_primary_dark_color"
    }
}
