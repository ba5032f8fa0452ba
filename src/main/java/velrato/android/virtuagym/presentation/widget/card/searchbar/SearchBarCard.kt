package velrato.android.virtuagym.presentation.widget.card.searchbar

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A tappable search field that shows its hint; the search itself opens in its own screen. */
class SearchBarCard @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    /**
     * The hint shows only while the text is empty.
     */
    fun setHint(text: String) {
        hint = text
    }
}
