/*
 * Resolves the club's primary colour: a stored colour string wins, and a missing or unparsable one
 * falls back to the app's R.color.primary resource.
 */
package velrato.android.common.domain.branding

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/**
 * The club's brand colour: the setting [KEY_PRIMARY_COLOR] ("#RRGGBB") in the [SETTINGS]
 * preferences, by default R.color.primary.
 */
class PrimaryColor @Inject constructor(private val context: Context) {

    fun getColor(): Int {
        val stored = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(KEY_PRIMARY_COLOR, null)
        // Color.parseColor throws on a string it can't read; runCatching turns that into null so
        // the resource fallback applies instead of a crash.
        return stored?.let { runCatching { Color.parseColor(it) }.getOrNull() }
            ?: ContextCompat.getColor(context, R.color.primary)
    }

    companion object {
        /**
         * Same file name as AppSettings.SETTINGS; UserDetails reads it to tell whether a club
         * colour is set.
         */
        const val SETTINGS = "settings"
        const val KEY_PRIMARY_COLOR = "club_primary_color"
    }
}
