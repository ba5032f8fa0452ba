/*
 * Wraps the system input method manager, fetched once from the given context. show asks for the
 * keyboard on a view, and hide closes it for the window whose token is given.
 */
package velrato.android.common.presentation.keyboard

import android.content.Context
import android.os.IBinder
import android.view.View
import android.view.inputmethod.InputMethodManager
import javax.inject.Inject

/** Opens and closes the soft keyboard. */
class SoftKeyboardController @Inject constructor(context: Context) {

    private val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    fun show(view: View) {
        // SHOW_IMPLICIT is only a request that the system may decline, and the view should already
        // have focus.
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hide(windowToken: IBinder) {
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    }
}
