/*
 * Shows a workout history list, with a presenter driving the screen. onCreate lays out the screen,
 * injects dependencies, and sets up the toolbar and the recycler with its adapter. It then wires
 * row delete clicks and the add button to the presenter and attaches this activity as the view
 * last. From then on the presenter calls the show and hide methods and opens the dialogs. Dialog
 * choices go back to the presenter. onResume notifies the presenter and logs the screen, and
 * onPause clears the presenter's subscription handler.
 */
package velrato.android.virtuagym.presentation.screen.workout.history.view

import android.app.Dialog
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.common.domain.UserDetails
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.invisible
import velrato.android.common.extensions.visible
import velrato.android.common.extensions.shiftIfNecessary
import velrato.android.common.extensions.shiftToBrandColorInTransparentMode
import velrato.android.common.presentation.base.BaseActivity
import velrato.android.common.presentation.widget.dialog.DialogFactory
import velrato.android.common.presentation.widget.dialog.base.OkCancelDialog
import velrato.android.common.presentation.widget.recyclerviewdecoration.VerticalSpaceItemDecoration
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.screen.workout.history.model.WorkoutHistoryItem
import velrato.android.virtuagym.presentation.screen.workout.history.presenter.WorkoutHistoryPresenter
import velrato.android.virtuagym.pro.base54.R

import java.util.ArrayList

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_workout_history.*

class WorkoutHistoryActivity : BaseActivity(), WorkoutHistoryPresenter.WorkoutHistoryView {

    @Inject
    lateinit var dialogFactory: DialogFactory

    @Inject
    lateinit var userDetails: UserDetails

    @Inject
    lateinit var adapter: WorkoutHistoryAdapter

    @Inject
    lateinit var presenter: WorkoutHistoryPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workout_history)
        // Runs after setContentView and before any injected field is touched. Reading a lateinit
        // field above this line would throw.
        Injector.obtain(this).inject(this)

        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(R.string.activity_workout_history_title)
        displayBackArrow(toolbar)
        toolbar.shiftToBrandColorInTransparentMode()
        list.shiftIfNecessary(toolbar)
        setSystemUI(SystemUiDisplayOptions.WHITE_STATUSBAR_LIGHT_TRANSPARENT_NAV)
        setNavigationBarColor(R.color.white_fifty_percent_alpha, screen_container)

        no_content.setContentRes(
            R.drawable.ic_workouts_promotion,
            R.string.no_workouts_in_history
        )
        // Set before the adapter goes onto the list, because the adapter dereferences this
        // listener with !! in every bind.
        adapter.onItemDeleteClickListener = object : WorkoutHistoryItemViewHolder.OnItemDeleteClickListener {
            override fun onDeleteClicked(item: WorkoutHistoryItem) {
                presenter.onItemDeleteClicked(item)
            }
        }

        list.layoutManager = LinearLayoutManager(this)
        // getDimension returns pixels as a float. Converting to Int drops the fraction, for
        // example 16.5 becomes 16, before it is used as the vertical space between rows.
        val keyline = resources.getDimension(R.dimen.keyline1).toInt()
        list.addItemDecoration(
            VerticalSpaceItemDecoration(
                keyline,
                true
            )
        )
        list.adapter = adapter

        add_workout_button.setOnClickListener { presenter.onAddWorkoutClicked() }
        // The add button stays set up, but users who cannot create workouts never see it.
        if (!userDetails.canCreateWorkouts()) {
            add_workout_button.invisible()
        }
        // Attached only after the list, adapter and listeners are in place, so any view method the
        // presenter calls finds them ready.
        presenter.attachView(this)
    }

    // Resolves each string resource id in order. The index passed back to the presenter is the
    // position in optionsToShowIds: with two ids, tapping the second option reports 1.
    override fun showOptionsDialog(optionsToShowIds: List<Int>) {
        val optionsToShow = ArrayList<String>()
        for (optionId in optionsToShowIds) {
            val option = resources.getString(optionId)
            optionsToShow.add(option)
        }

        dialogFactory.createListDialog(optionsToShow, { optionIndex -> presenter.onOptionSelected(optionIndex) }, null)
            .show()
    }

    // Shows a prompt with no title. OK tells the presenter and then dismisses the dialog, while
    // cancel only dismisses.
    override fun showDeleteConfirmation() {
        val dialog = dialogFactory.createPromptDialog(
            null,
            R.string.dialog_workout_confirm_delete_message,
            R.string.yes
        )

        dialog.listener = object : OkCancelDialog.Listener {
            override fun onOkClicked(okCancelDialog: Dialog?) {
                presenter.onConfirmationDialogOkClicked()
                okCancelDialog?.dismiss()
            }

            override fun onCancelClicked(okCancelDialog: Dialog?) {
                okCancelDialog?.dismiss()
            }
        }
        dialog.show()
    }

    // Applies the exit animation straight after super.finish, so every way of closing this screen
    // slides it out to the right.
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.push_in_from_background_right, R.anim.push_out_to_right)
    }

    // The presenter is notified on every return to the screen, not just the first, and the screen
    // view is logged each time.
    public override fun onResume() {
        super.onResume()
        presenter.onViewResumed()

        presenter.analyticsInteractor.trackScreen(AnalyticsScreen.WORKOUT_HISTORY)
    }

    // Clears the presenter's subscription handler whenever the screen pauses. onViewResumed runs
    // again when it comes back.
    override fun onPause() {
        super.onPause()
        presenter.subscriptionHandler.clear()
    }

    override fun showNoContent() {
        no_content.visibility = View.VISIBLE
    }

    override fun hideNoContent() {
        no_content.gone()
    }

    // Replaces the whole list and redraws every row, with no per-item diffing.
    override fun showItems(items: List<WorkoutHistoryItem>) {
        adapter.items = items
        adapter.notifyDataSetChanged()
    }

    override fun hideList() {
        list.gone()
    }

    override fun showList() {
        list.visible()
    }

    companion object
}
