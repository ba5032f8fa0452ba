package velrato.android.common.domain.branding

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * A brand colour of the user's club: the colour stored under [key] in the club's settings
 * ([CLUB_SETTINGS] preferences, as #RRGGBB), else the app's own colour [defaultColorRes].
 */
abstract class BrandColor(private val context: Context, private val key: String, @ColorRes private val defaultColorRes: Int) {

    fun getColor(): Int {
        val stored = context.getSharedPreferences(CLUB_SETTINGS, Context.MODE_PRIVATE).getString(key, null)
        return if (stored != null) android.graphics.Color.parseColor(stored) else ContextCompat.getColor(context, defaultColorRes)
    }

    companion object {
        const val CLUB_SETTINGS = "club_settings"
    }
}
