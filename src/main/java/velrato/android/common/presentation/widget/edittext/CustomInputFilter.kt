/*
 * Implements InputFilter by walking the inserted text one code point at a time and keeping only
 * those the InputFilterType allows. If nothing was dropped it returns null, so the editor keeps
 * the original text with its spans. Otherwise it returns the kept characters as plain text.
 */
package velrato.android.common.presentation.widget.edittext

import android.text.InputFilter
import android.text.Spanned

/** Drops typed or pasted characters that the [type] does not allow. */
class CustomInputFilter(private val type: InputFilterType) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = StringBuilder()
        var index = start
        while (index < end) {
            val codePoint = Character.codePointAt(source, index)
            if (isAllowed(codePoint)) {
                kept.appendCodePoint(codePoint)
            }
            // Advancing by charCount steps over both halves of a surrogate pair, so an emoji
            // outside the BMP is tested as one code point.
            index += Character.charCount(codePoint)
        }
        // null keeps the input as it is
        return if (kept.length == end - start) null else kept
    }

    private fun isAllowed(codePoint: Int): Boolean = when (type) {
        InputFilterType.EMAIL -> codePoint in 0x21..0x7E
        InputFilterType.NO_EMOJI -> !isEmoji(codePoint)
    }

    private fun isEmoji(codePoint: Int): Boolean {
        val type = Character.getType(codePoint)
        // SURROGATE only matches a lone half, because paired halves were already joined into one
        // code point.
        return type == Character.OTHER_SYMBOL.toInt() || type == Character.SURROGATE.toInt() ||
            codePoint == ZERO_WIDTH_JOINER || codePoint in VARIATION_SELECTORS
    }

    companion object {
        private const val ZERO_WIDTH_JOINER = 0x200D
        private val VARIATION_SELECTORS = 0xFE00..0xFE0F
    }
}
