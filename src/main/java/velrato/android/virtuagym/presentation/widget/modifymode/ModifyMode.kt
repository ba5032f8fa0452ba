package velrato.android.virtuagym.presentation.widget.modifymode

import android.view.Menu
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode

/** A contextual action bar over [activity] with the actions of [menuResource], told to [listener]. */
abstract class ModifyMode<L : ModifyMode.Listener>(private val activity: AppCompatActivity) : ActionMode.Callback {

    interface Listener {
        fun onModifyModeFinished()
    }

    var listener: L? = null
    var actionMode: ActionMode? = null
        private set

    protected abstract val menuResource: Int

    /** Starts the mode, or refreshes its menu while it runs. */
    fun start() {
        // While the mode runs, invalidate re-runs onPrepareActionMode. Otherwise
        // startSupportActionMode calls onCreateActionMode.
        actionMode?.invalidate() ?: run { actionMode = activity.startSupportActionMode(this) }
    }

    fun finish() {
        actionMode?.finish()
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.menuInflater.inflate(menuResource, menu)
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        // This is cleared first so the next start opens a new mode, including after the user
        // closes it with back or the close button.
        actionMode = null
        listener?.onModifyModeFinished()
    }
}
