package velrato.android.common.data

import java.util.Locale

/** The language the app shows its texts and dates in: the device's. */
object Language {
    /**
     * Read on every call, so it follows later changes of the default locale.
     */
    fun getLocale(): Locale = Locale.getDefault()
}
