package velrato.android.ui.activity.presentation.screen.activity.editor_strength.view

import android.app.Activity
import android.graphics.Rect
import javax.inject.Inject

/**
 * Watches an adjust-resize window for the soft keyboard. When the visible part of the window
 * shrinks by more than a quarter, the keyboard counts as shown; [keyboardHeight] is then the
 * height of the window part left above it, the line below which content is covered.
 */
class AdjustResizeKeyboardScrollViewHelper @Inject constructor() {

    interface OnKeyboardChangeListener {
        fun onKeyBoardVisible(keyboardHeight: Int)
        fun onKeyBoardHidden()
    }

    var listener: OnKeyboardChangeListener? = null

    var isKeyboardVisible = false
        private set

    var keyboardHeight = 0
        private set

    fun setupWith(activity: Activity) {
        val root = activity.window.decorView
        // Each call adds another listener to the decor view.
        root.viewTreeObserver.addOnGlobalLayoutListener {
            val visible = Rect()
            root.getWindowVisibleDisplayFrame(visible)
            val covered = root.height - visible.bottom
            // Height 0 means no layout yet and never counts as shown. Example: root 2000 px,
            // visible bottom 1200 gives 800 covered, more than 500, so shown with keyboardHeight
            // 1200.
            val keyboardShown = root.height > 0 && covered > root.height / 4
            // Fires on a visibility flip, and again while shown whenever the visible bottom moves,
            // so a keyboard resize is reported too.
            if (keyboardShown != isKeyboardVisible || (keyboardShown && visible.bottom != keyboardHeight)) {
                isKeyboardVisible = keyboardShown
                if (keyboardShown) {
                    keyboardHeight = visible.bottom
                    listener?.onKeyBoardVisible(keyboardHeight)
                } else {
                    listener?.onKeyBoardHidden()
                }
            }
        }
    }
}
