/*
 * Turns taps on the workout editor's contextual action menu into calls on a Listener, which acts
 * on whatever is currently selected. A tap arrives at onActionItemClicked, which forwards the
 * item's id to the matching callback. The select-all item flips the showCheckAll state and swaps
 * its own title on each tap. The link and unlink flags are set from outside and only reach the
 * menu when onPrepareActionMode runs, which also re-applies the toggle title.
 */
package velrato.android.virtuagym.presentation.screen.workout.editor.view.modifymode

import android.app.Activity
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode

import velrato.android.virtuagym.presentation.widget.modifymode.ModifyMode
import velrato.android.virtuagym.pro.base54.R

import javax.inject.Inject

/**
 * The activity parameter is nullable for injection (typed as a framework Activity, which the injection
 * processor can see) but must be a non-null AppCompatActivity here; anything else throws at construction.
 */
class WorkoutEditorModifyMode @Inject constructor(activity: Activity?) : ModifyMode<WorkoutEditorModifyMode.Listener>(
    activity as AppCompatActivity
) {

    /**
     * Every callback works on the implementer's current selection; this class holds no selection
     * of its own.
     */
    interface Listener : ModifyMode.Listener {
        fun selectAll()
        fun deleteSelected()
        fun deselectAll()
        fun copySelected()
        fun moveSelected()
        fun unlinkSelected()
        fun linkSelected()
    }

    /**
     * True while the toggle item offers select all. Each toggle tap flips it, so taps alternate
     * between selectAll and deselectAll.
     */
    var showCheckAll = true
    /**
     * Read only in onPrepareActionMode, so a change shows after the menu is next prepared.
     */
    var linkVisible: Boolean = false
    var unlinkVisible: Boolean = false

    public override val menuResource: Int
        get() = R.menu.menu_workout_editor_modify_mode

    /**
     * The listener must be set, because each branch dereferences it with !!. Ids not listed fall
     * through and still return true, so the tap counts as handled.
     */
    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        when (item.itemId) {
            // Example: showCheckAll is true, so selectAll runs, the flag becomes false and the
            // title changes to menu_uncheck_all. The next tap calls deselectAll and restores
            // menu_check_all.
            R.id.toggle_all_none -> {
                if (showCheckAll) {
                    listener!!.selectAll()
                } else {
                    listener!!.deselectAll()
                }
                showCheckAll = !showCheckAll
                item.setTitle(if (showCheckAll) R.string.menu_check_all else R.string.menu_uncheck_all)
            }

            R.id.menu_copy -> {
                listener!!.copySelected()
            }

            R.id.menu_delete -> {
                listener!!.deleteSelected()
            }

            R.id.menu_move -> {
                listener!!.moveSelected()
            }

            R.id.link -> {
                listener!!.linkSelected()
            }

            R.id.unlink -> {
                listener!!.unlinkSelected()
            }
        }
        return true
    }

    /**
     * Reads all three fields on every prepare, so the menu follows state that changed while the
     * mode was open.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        menu.findItem(R.id.toggle_all_none)
            .setTitle(if (showCheckAll) R.string.menu_check_all else R.string.menu_uncheck_all)

        menu.findItem(R.id.link).setVisible(linkVisible)
        menu.findItem(R.id.unlink).setVisible(unlinkVisible)

        return false
    }
}
