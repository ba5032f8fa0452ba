package velrato.android.common.extensions

import android.content.Context
import kotlin.math.roundToInt

/**
 * E.g. 16 at density 2.75 gives 44 px.
 */
fun Int.dpToPx(context: Context): Int = (this * context.resources.displayMetrics.density).roundToInt()

/**
 * Uses scaledDensity, so the result grows with the user's font size setting.
 */
fun Int.spToPx(context: Context): Int = (this * context.resources.displayMetrics.scaledDensity).roundToInt()

/** The number with at most one decimal and without a trailing ".0", e.g. "12.5" or "40". */
fun Float.getFormatted(): String {
    // E.g. 12.46 gives 124.6, rounded 125, so 12.5.
    val rounded = (this * 10).roundToInt() / 10f
    // E.g. 40.0 has no remainder after dividing by 1 and shows as "40".
    return if (rounded % 1f == 0f) rounded.toInt().toString() else rounded.toString()
}

/** Rounded to one decimal, e.g. 72.46 to 72.5. */
fun Float.roundDecimals(): Float = (this * 10).roundToInt() / 10f

/** Runs [action] for every index from 0 up to, not including, this number. */
fun Int.forEach(action: (index: Int) -> Unit) = repeat(this, action)
