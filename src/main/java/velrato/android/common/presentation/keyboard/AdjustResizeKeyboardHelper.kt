package velrato.android.common.presentation.keyboard

import android.app.Activity
import android.view.WindowManager
import javax.inject.Inject

/** Keeps a screen's content above the soft keyboard: the window shrinks by the keyboard's height. */
class AdjustResizeKeyboardHelper @Inject constructor() {

    /**
     * This replaces the window's whole soft input mode, including its state part. Call it before
     * the keyboard opens.
     */
    fun attachTo(activity: Activity) {
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
}
