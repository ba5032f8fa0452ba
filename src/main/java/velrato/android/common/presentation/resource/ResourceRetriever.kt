/*
 * Resolves strings and drawables through the injected context, for code such as presenters that
 * holds no view. getFormattedString passes its args on as the format arguments.
 */
package velrato.android.common.presentation.resource

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import javax.inject.Inject

/** Reads the app's resources where no screen is at hand. */
class ResourceRetriever @Inject constructor(private val context: Context) {
    fun getString(@StringRes resId: Int): String = context.getString(resId)

    fun getFormattedString(@StringRes resId: Int, vararg args: Any): String = context.getString(resId, *args)

    /**
     * May return null, because ContextCompat's result is nullable.
     */
    fun getDrawable(@DrawableRes resId: Int): Drawable? = ContextCompat.getDrawable(context, resId)
}
