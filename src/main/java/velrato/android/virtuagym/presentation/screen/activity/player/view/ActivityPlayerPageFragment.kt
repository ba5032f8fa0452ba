/*
 * Shows one page of the activity player: the activity's video, its data collection, history,
 * equipment, muscle groups, difficulty, notes and a pro-only overlay. The fragment is the passive
 * view of ActivityPlayerPagePresenter. It reads its ids and flow config from the arguments bundle
 * that newInstance builds and gets its dependencies injected in onCreate. In onViewCreated it
 * attaches itself to the presenter and asks it to load data, after which the presenter drives the
 * show, hide and bind callbacks. Several callbacks cast the host to ActivityPlayerActivity and
 * forward to its presenter, so this fragment only works inside that activity.
 */
package velrato.android.virtuagym.presentation.screen.activity.player.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import velrato.android.activity_core.domain.model.activitydefinition.ActivityDefinition
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityEditableData
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityFlowConfig
import velrato.android.activity_core.domain.model.activityinfo.ActivityInfo
import velrato.android.common.domain.model.difficulty.Difficulty
import velrato.android.common.extensions.addElevationWhenScrolledDown
import velrato.android.common.extensions.animateHide
import velrato.android.common.extensions.animateShow
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.onClickNoDouble
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.navigation.ActivityTransition
import velrato.android.common.presentation.widget.dialog.DialogFactory
import velrato.android.common.presentation.widget.dialog.becomepro.BecomeProController
import velrato.android.ui.activity.presentation.screen.activity.detail.model.ActivityDetailInteractor
import velrato.android.ui.activity.presentation.screen.activity.detail.view.ActivityDetailEquipmentAdapter
import velrato.android.ui.activity.presentation.screen.activity.detail.view.ActivityDetailEquipmentItem
import velrato.android.ui.activity.presentation.screen.activity.editor.presenter.ActivityEditorPresenter
import velrato.android.ui.activity.presentation.widget.activityusedmusclegroups.model.MuscleGroupItem
import velrato.android.ui.activity.presentation.widget.video.activity.view.IActivityVideoView
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.navigation.Navigator
import velrato.android.virtuagym.presentation.screen.activity.editor.view.ActivityEditorActivity
import velrato.android.virtuagym.presentation.screen.activity.player.presenter.ActivityPlayerPagePresenter
import velrato.android.virtuagym.presentation.screen.heartrate.measurement.view.HeartRateMeasurementActivity
import velrato.android.logging.Logger
import velrato.android.virtuagym.pro.base54.R

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_activity_player_page.*

class ActivityPlayerPageFragment : Fragment(), ActivityPlayerPagePresenter.View {
    @Inject lateinit var presenter: ActivityPlayerPagePresenter
    @Inject lateinit var navigator: Navigator
    @Inject lateinit var dialogFactory: DialogFactory
    @Inject lateinit var equipmentAdapter: ActivityDetailEquipmentAdapter

    // Read lazily from the arguments, falling back to -1 when a key is absent; arguments!! throws
    // if the fragment was created without a bundle, so instances must come from newInstance.
    override val activityLocalId: Long by lazy { arguments!!.getLong("extra_activity_local_id", -1L) }
    override val activityDefinitionRemoteId: Long by lazy { arguments!!.getLong("extra_activity_definition_remote_id", -1L) }
    // Unlike the ids there is no default here: a missing entry makes the cast fail on first
    // access.
    override val flowConfig: ActivityFlowConfig by lazy { arguments!!.getSerializable("extra_activity_flow_config") as ActivityFlowConfig }

    var mIsVideoOverridden = false

    companion object {
        /**
         * The bundle keys written here must match the ones the lazy properties read; a mismatch
         * silently yields -1 ids and a failing flowConfig cast.
         */
        fun newInstance(activityLocalId: Long, activityDefinitionRemoteId: Long, flowConfig: ActivityFlowConfig): ActivityPlayerPageFragment {
            Logger.logBreadcrumb(activityLocalId.toString(), "ActivityPlayerPage")
            val fragment = ActivityPlayerPageFragment()
            fragment.arguments = Bundle().apply {
                putLong("extra_activity_local_id", activityLocalId)
                putLong("extra_activity_definition_remote_id", activityDefinitionRemoteId)
                putSerializable("extra_activity_flow_config", flowConfig)
            }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before anything touches the @Inject fields; onViewCreated uses presenter and
        // equipmentAdapter, and it comes after onCreate.
        Injector.obtain(this).inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_activity_player_page, container, false)

    // Only request code 29, the one openActivityEditor uses, is handled here; a cancelled result
    // or null data leaves the presenter's data unchanged.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            29 -> {
                if (data != null && resultCode == Activity.RESULT_OK) {
                    val editedActivity: ActivityEditableData = data.getSerializableExtra("extra_editable_data") as ActivityEditableData
                    // The edited data is stored before the three update calls, since they are
                    // expected to redraw from presenter.activityEditableData.
                    presenter.activityEditableData = editedActivity
                    presenter.updateDataCollectionView()
                    presenter.updateNoteViews()
                    presenter.updateHistoryView()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onPause() {
        super.onPause()
        // Clears the presenter's playing flag as well as pausing the view, so both sides agree the
        // video is paused while the page is in the background.
        video.presenter.isPlaying = false
        video.pause()
    }

    override fun onResume() {
        super.onResume()
        video.presenter.isStopped = false
        // A fresh listener is set on every resume, replacing any earlier one; pro-content taps go
        // to the presenter's pro navigator with the message type's translation.
        video.setListener(object : IActivityVideoView.Listener {
            override fun onProContentClicked(type: BecomeProController.BecomeProMessageType) {
                presenter.proNavigator.openBecomeProScreen(type.translation)
            }
        })
        video.resume {}
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Returning false leaves the touch unconsumed, so the scroll view still scrolls; the focus
        // request only moves focus onto it.
        scroll_view.setOnTouchListener { _, _ ->
            scroll_view.requestFocus()
            false
        }
        video.isInPlayer = true
        // Equipment items are laid out in a two-column grid.
        equipment_list.layoutManager = GridLayoutManager(activity, 2)
        equipment_list.adapter = equipmentAdapter
        add_note_container.setOnClickListener { presenter.onAddNoteClicked() }

        // Consume taps on the 'pro overlay' area.
        pro_only_overlay.onClickNoDouble { }
        pro_only_overlay_button.onClickNoDouble {
            presenter.onProOverlayButtonClicked()
        }
        // The toolbar holder lives in the host activity's layout, not the fragment's, so it is
        // looked up through the cast host.
        scroll_view.addElevationWhenScrolledDown((activity as ActivityPlayerActivity).findViewById<ConstraintLayout>(R.id.toolbar_holder))

        // The view is assigned before updateVideoOverlay and loadData, so the callbacks that
        // loading triggers have a target.
        presenter.view = this
        updateVideoOverlay()
        presenter.loadData()
    }

    override fun showDialog(dialogKey: Int) {
        dialogFactory.createMessageDialog(dialogKey).show()
    }

    fun scrollToTop() {
        scroll_view.smoothScrollTo(0, 0)
        // The badge reset is posted so it runs after the scroll call has been handled on the main
        // thread.
        scroll_view.post { small_activity_type_badge.y = 0f }
    }

    override fun onSelectedActivityDataLoadedSuccess(result: ActivityDetailInteractor.Result) {
        val activityPlayerActivity = activity as ActivityPlayerActivity

        // Only use the result from this request if the ID of the fetched activity data matches the requested ID.
        if (result.activityEditableData.activity.localId != activityPlayerActivity.currentPageFragment?.activityLocalId) {
            // Example: if this page requested activity 5 but the host's current page is now
            // activity 7, or there is no current page, the result is dropped.
            return
        }

        // Only the host presenter receives the accepted result; this fragment does not bind it
        // itself.
        activityPlayerActivity.presenter.onSelectedActivityDataLoaded(result)
    }

    override fun selectActivity(activityEditableData: ActivityEditableData) {
        val controlsPresenter = (activity as ActivityPlayerActivity).presenter.controlsPresenter
        // Hands selection to the host's controls presenter; localId!! throws if the activity has
        // no local id yet.
        controlsPresenter.onActivitySelected(activityEditableData.activity.localId!!)
    }

    override fun updateVideoOverlay() {
        // With the override flag, taps on the overlay view go to the presenter; without it, the
        // video's own click handling is switched off and its controls are hidden.
        if (flowConfig.shouldOverrideVideo) {
            video_click_overlay_override.onClickNoDouble { presenter.onVideoClicked() }
        } else {
            video.isClickEnabled = false
            video.setClickable(false)
            video.hideControls()
        }
    }

    override fun hideProOnlyLabel() {
        pro_only_label.gone()
    }

    override fun showProOnlyLabel() {
        pro_only_label.visible()
    }

    override fun showActivityInfo(activityInfo: ActivityInfo) {
        video.loadActivity(activityInfo, true)
    }

    override fun resetVideo() {
        // The view is reset first, then the presenter is stopped with true.
        video.reset()
        video.presenter.stop(true)
    }

    override fun restartVideo() {
        video.presenter.restartVideo()
    }

    override fun prepareActivityInfo(activityInfo: ActivityInfo) {
        video.presenter.onPrepareActivityInfo(activityInfo)
    }

    override fun showExternalSource(activitySourceIconResId: Int, activitySourceNameResId: Int) {
        external_source_image.setImageResource(activitySourceIconResId)
        external_source_image.visible()
        external_source_name.setText(activitySourceNameResId)
        external_source_name.visible()
    }

    override fun showCardioDataCollection(activityEditableData: ActivityEditableData) {
        cardio_data_collection.visible()
        // Binding is posted so it runs on a later pass of the main thread, after the widget has
        // been made visible; the presenter is passed along for the widget's callbacks.
        cardio_data_collection.post { cardio_data_collection.bindData(activityEditableData, presenter) }
    }

    override fun showStrengthDataCollection(activityEditableData: ActivityEditableData) {
        strength_data_collection.visible()
        // Same posted binding as the cardio widget, with the strength widget.
        strength_data_collection.post { strength_data_collection.bindData(activityEditableData, presenter) }
    }

    override fun showHistory(
        userActivityData: ActivityEditableData,
        history: List<velrato.android.activity_core.domain.model.activity.Activity>
    ) {
        history_divider.visible()
        history_widget.visible()
        // The divider and widget are shown together, and hideHistory hides them together.
        history_widget.setHistory(userActivityData, history)
    }

    override fun hideHistory() {
        history_divider.gone()
        history_widget.gone()
    }

    override fun showEquipment(equipmentItems: List<ActivityDetailEquipmentItem>) {
        // The divider is hidden for an empty list, but the list is still submitted so any earlier
        // items are cleared.
        if (equipmentItems.isEmpty()) {
            equipment_divider.gone()
        } else {
            equipment_divider.visible()
        }
        equipmentAdapter.submitList(equipmentItems)
    }

    override fun bindHeartRateButton() {
        heart_rate_image.visible()
        heart_rate_image.onClickNoDouble(1500) {
            // Goes through presenter.view, which is this fragment once onViewCreated has run;
            // localId!! throws if the activity has no local id.
            presenter.view
                .openHeartRateMeasurement(presenter.activityEditableData.activity.localId!!)
        }
    }

    override fun showMuscleGroups(activityDefinition: ActivityDefinition) {
        muscles_widget.showMuscleGroups(MuscleGroupItem.fromDefinition(activityDefinition))
        primary_muscle_groups.text = activityDefinition.primaryMuscles
        // With no secondary muscles, the secondary title and list are hidden and the primary title
        // is replaced by the general muscle groups title.
        if (activityDefinition.secondaryMuscles.isNullOrEmpty()) {
            secondary_muscle_title.gone()
            secondary_muscle_groups.gone()
            primary_muscle_title.text = resources.getString(R.string.muscle_groups_title)
        } else {
            secondary_muscle_groups.text = activityDefinition.secondaryMuscles
        }
    }

    override fun showDifficulty(difficulty: Difficulty) {
        // getText is used instead of getString, so any styling in the title resource is kept.
        level_value.text = resources.getText(difficulty.titleResId)
    }

    override fun bindWorkoutNoteClick() {
        // The edit icon is shown together with the click handler, so the note looks editable only
        // when it is.
        workout_note_edit.visible()
        workout_note_container.setOnClickListener { presenter.onWorkoutNoteClicked() }
    }

    override fun showWorkoutNote(note: String?) {
        workout_note_text.text = note
    }

    override fun showWorkoutNoteContainer() {
        workout_note_container.visible()
    }

    override fun hideWorkoutNoteContainer() {
        workout_note_container.gone()
    }

    override fun hideWorkoutNoteEdit() {
        workout_note_edit.gone()
    }

    override fun bindPersonalNoteClick() {
        // Mirrors bindWorkoutNoteClick for the personal note: icon shown, tap routed to the
        // presenter.
        personal_note_edit.visible()
        personal_note_container.setOnClickListener { presenter.onPersonalNoteClicked() }
    }

    override fun showPersonalNote(note: String?) {
        personal_note_text.text = note
    }

    override fun showPersonalNoteContainer() {
        personal_note_container.visible()
    }

    override fun hidePersonalNoteContainer() {
        personal_note_container.gone()
    }

    override fun hidePersonalNoteEdit() {
        personal_note_edit.gone()
    }

    override fun fadeInProOverlay() {
        // While visible, the overlay swallows taps through the empty click handler set in
        // onViewCreated, so the content under it cannot be used.
        pro_only_overlay.animateShow()
    }

    override fun fadeOutProOverlay() {
        pro_only_overlay.animateHide()
    }

    override fun showAddNoteContainer() {
        add_note_container.visible()
    }

    override fun hideAddNoteContainer() {
        add_note_container.gone()
    }

    override fun openActivityEditor(
        selectedInputFieldType: ActivityEditorPresenter.InputFieldType,
        position: Int,
        userActivityData: ActivityEditableData
    ) {
        val activityPlayerActivity = activity as ActivityPlayerActivity
        // Started on the host activity rather than the fragment, with request code 29, the code
        // onActivityResult handles.
        activityPlayerActivity.startActivityForResult(
            ActivityEditorActivity.createIntent(
                activityPlayerActivity, selectedInputFieldType, position, userActivityData
            ), 29
        )
    }

    override fun openHeartRateMeasurement(activityLocalId: Long) {
        val intent = Intent(navigator.activity, HeartRateMeasurementActivity::class.java)
        // Uses the same extra key string as this fragment's own local-id argument.
        intent.putExtra("extra_activity_local_id", activityLocalId)
        // Started through the injected navigator so the push-in-from-right transition is applied.
        navigator.startActivity(intent, ActivityTransition.PUSH_IN_FROM_RIGHT)
    }

}
