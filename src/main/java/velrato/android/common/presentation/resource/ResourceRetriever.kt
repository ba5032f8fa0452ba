package velrato.android.common.presentation.resource

import android.content.Context
import androidx.annotation.StringRes
import javax.inject.Inject

/** Reads the app's resources where no screen is at hand. */
class ResourceRetriever @Inject constructor(private val context: Context) {
    fun getString(@StringRes resId: Int): String = context.getString(resId)
}
