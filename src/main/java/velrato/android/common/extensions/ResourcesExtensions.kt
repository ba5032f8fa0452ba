package velrato.android.common.extensions

import android.content.res.Resources
import androidx.annotation.PluralsRes

/** The plural form for [quantity], with the quantity as its format argument where it has one. */
fun Resources.getPluralString(@PluralsRes pluralsResId: Int, quantity: Int): String =
    getQuantityString(pluralsResId, quantity, quantity)
