package velrato.android.common.extensions

import android.view.inputmethod.EditorInfo
import android.widget.EditText

/** Drops the inner padding around the digits, so a short number sits centred in its small cell. */
fun EditText.removeDecimalMargins() {
    includeFontPadding = false
    setPadding(0, 0, 0, 0)
}

/** Shows "Next" on the keyboard and runs [onNext] when it is pressed. */
fun EditText.imeOptionsForKeyboardNext(onNext: () -> Unit) {
    imeOptions = EditorInfo.IME_ACTION_NEXT
    setOnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            onNext()
            true
        } else {
            false
        }
    }
}
