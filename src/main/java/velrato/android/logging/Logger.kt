package velrato.android.logging

import android.util.Log

/** The app's log. */
object Logger {
    private const val TAG = "Velrato"

    @JvmStatic
    fun d(message: String) {
        Log.d(TAG, message)
    }

    /** Something worth keeping in the log beyond debugging. */
    @JvmStatic
    fun log(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun error(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
    }
}
