package velrato.android.common.presentation.widget.search

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.annotation.StringRes
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.onClick
import velrato.android.common.extensions.visible
import velrato.android.virtuagym.pro.base54.R

/** A search field that stays in place above a list; every change of the query goes to its listener. */
class FixedSearchBar(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    private var listener: Listener? = null

    private val input: EditText

    init {
        inflate(context, R.layout.widget_fixed_search_bar, this)
        input = findViewById(R.id.search_input)
    }

    /** Hands each query on and shows the clear button while there is one. */
    fun setup() {
        val clear = findViewById<View>(R.id.search_clear)
        // Hidden at first, since the query starts empty.
        clear.gone()
        // Clearing goes through the watcher, so the listener hears the empty query and the button
        // hides.
        clear.onClick { input.setText("") }
        // Call setup once; each call adds another watcher.
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val query = s?.toString().orEmpty()
                if (query.isEmpty()) clear.gone() else clear.visible()
                // Sent on every change, including an empty query and text put in by setText.
                listener?.onSearchQueryChanged(query)
            }
        })
    }

    fun setHint(@StringRes resId: Int) {
        input.setHint(resId)
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /** Puts [text] in as the query, as if typed, with the cursor after it. */
    fun setText(text: String) {
        // Goes through the watcher like typing, so the listener hears this query.
        input.setText(text)
        // Puts the cursor at the end.
        input.setSelection(text.length)
    }

    fun interface Listener {
        fun onSearchQueryChanged(query: String)
    }
}
