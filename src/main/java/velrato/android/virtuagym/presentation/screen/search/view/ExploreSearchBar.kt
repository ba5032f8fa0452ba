/*
 * A text field that debounces its own input: a TextWatcher feeds each new text into a conflated
 * channel, and observeSearchbar, which suspends until its coroutine is cancelled, passes a query
 * to the listener once it has stayed unchanged for DEBOUNCE_MILLIS. requestInputFocus focuses the
 * field and opens the soft keyboard.
 */
package velrato.android.virtuagym.presentation.screen.search.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay

/** The explore search's query field: a query that stays unchanged for a moment goes to the listener. */
class ExploreSearchBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun getInput(): String = text?.toString().orEmpty()

    fun requestInputFocus() {
        requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(this, 0)
    }

    /** Hands on each settled query (the empty one at once) until [owner]'s scope ends. */
    suspend fun observeSearchbar(@Suppress("UNUSED_PARAMETER") owner: LifecycleOwner) {
        // Conflated: only the newest text waits, so fast typing never queues stale queries.
        val queries = Channel<String>(Channel.CONFLATED)
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                queries.trySend(s?.toString().orEmpty())
            }
        }
        addTextChangedListener(watcher)
        try {
            var last: String? = null
            while (true) {
                var query = queries.receive()
                // Empty text goes on at once; other text waits 300 ms and restarts the wait
                // whenever newer text arrived, e.g. typing y, o, g, a at 100 ms steps sends only
                // yoga, 300 ms after the last key.
                while (query.isNotEmpty()) {
                    delay(DEBOUNCE_MILLIS)
                    query = queries.tryReceive().getOrNull() ?: break
                }
                // A query equal to the last one sent, e.g. yoga retyped within the wait, is
                // dropped.
                if (query != last) {
                    last = query
                    listener?.onSearchQueryChanged(query)
                }
            }
        } finally {
            // Removing the watcher on cancellation stops text changes from feeding a channel
            // nobody reads.
            removeTextChangedListener(watcher)
        }
    }

    fun interface Listener {
        fun onSearchQueryChanged(query: String)
    }

    private companion object {
        const val DEBOUNCE_MILLIS = 300L
    }
}
