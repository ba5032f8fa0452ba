/*
 * Shows a short text centred in white over the circle_character drawable. The look is set once in
 * init, and callers only change the text through setCharacter.
 */
package velrato.android.common.presentation.widget.character

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import velrato.android.virtuagym.pro.base54.R

/** A short text (a number or letter) in a coloured circle. */
class CharacterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundResource(R.drawable.circle_character)
    }

    /**
     * Replaces the whole text. Nothing checks its length, so a long string can overflow the
     * circle.
     */
    fun setCharacter(text: String) {
        this.text = text
    }
}
