package velrato.android.common.extensions

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText

/** Drops the inner padding around the digits, so a short number sits centred in its small cell. */
fun EditText.removeDecimalMargins() {
    // Without font padding the line is as tall as the glyphs, so the digits sit centred.
    includeFontPadding = false
    setPadding(0, 0, 0, 0)
}

/** Shows "Next" on the keyboard and runs [onNext] when it is pressed. */
fun EditText.imeOptionsForKeyboardNext(onNext: () -> Unit) {
    // Sets the key only; the listener below decides what pressing it does.
    imeOptions = EditorInfo.IME_ACTION_NEXT
    setOnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            onNext()
            // True consumes the action, so the keyboard does not move the focus on its own.
            true
        } else {
            // Other actions go on to the field's default handling.
            false
        }
    }
}

/** Runs [block] when the keyboard's Enter (done) key is pressed in the field. */
fun EditText.setOnEnterKeyListener(block: () -> Unit) {
    // [event] is null for keyboard actions and set for a hardware Enter key.
    setOnEditorActionListener { _, actionId, event ->
        val enter = actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT ||
                (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
        if (enter) block()
        // Only ACTION_DOWN counts, so one Enter press runs [block] once, not again on key-up.
        enter
    }
}
