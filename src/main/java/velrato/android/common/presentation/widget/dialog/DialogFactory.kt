package velrato.android.common.presentation.widget.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import androidx.annotation.StringRes
import velrato.android.common.VelratoAppBase
import velrato.android.common.presentation.widget.dialog.base.PromptDialog
import velrato.android.common.presentation.widget.dialog.date.DatePickerDialog
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/** Builds the app's standard dialogs on the screen in front. */
class DialogFactory @Inject constructor() {

    /**
     * Read on every call, so each dialog attaches to the activity in front at that moment. Throws
     * when there is none.
     */
    private val activity: Activity
        get() = VelratoAppBase.get().currentActivity!!

    /** A message with an OK button that closes it. */
    fun createMessageDialog(message: String): Dialog =
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .create()

    /**
     * The text is looked up through the activity in front, so it follows that activity's
     * resources.
     */
    fun createMessageDialog(@StringRes messageResId: Int): Dialog = createMessageDialog(activity.getString(messageResId))

    fun createMessageDialog(title: String, message: String): Dialog =
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .create()

    /** An error message with an OK button that closes it. */
    fun createErrorDialog(@StringRes errorResId: Int): Dialog =
        AlertDialog.Builder(activity)
            .setTitle(R.string.error_title)
            .setMessage(errorResId)
            .setPositiveButton(android.R.string.ok, null)
            .create()

    /** A list of [items]; picking one closes the dialog and hands its position to [onItemSelected]. */
    fun createListDialog(items: List<String>, onItemSelected: (Int) -> Unit, title: String?): Dialog =
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setItems(items.toTypedArray()) { _, which -> onItemSelected(which) }
            .create()

    /**
     * Returned without being shown. Set its date, limits and colours, then call show().
     */
    fun createDatePickerDialog(): DatePickerDialog = DatePickerDialog(activity)

    /** A question with a Cancel button and an OK button that reads [okButtonResId]. */
    fun createPromptDialog(title: String?, @StringRes messageResId: Int, @StringRes okButtonResId: Int): PromptDialog =
        PromptDialog(activity, title, activity.getString(messageResId), okButtonResId)

    /**
     * The OK label is read when the dialog is created, so it can be replaced through okButtonText
     * before show().
     */
    fun createPromptDialog(title: String?, message: String, @StringRes okButtonResId: Int): PromptDialog =
        PromptDialog(activity, title, message, okButtonResId)

    /** A question under [titleResId] answered with [yesResId] (OK) or [noResId] (Cancel). */
    fun createYesNoDialog(@StringRes titleResId: Int, @StringRes messageResId: Int, @StringRes yesResId: Int, @StringRes noResId: Int): PromptDialog =
        PromptDialog(activity, activity.getString(titleResId), activity.getString(messageResId), yesResId).apply {
            // Replaces the Cancel label. PromptDialog reads it while building its content, so it
            // must be set before the dialog is shown.
            cancelButtonText = activity.getString(noResId)
        }
}
