/*
 * Shows the details of one activity: muscle groups, video, equipment, history, notes, and cardio
 * or strength data entry. It acts as a passive view for ActivityDetailPresenter. onCreate injects
 * dependencies, wires the click listeners and then calls presenter.onViewCreated. The presenter
 * then drives the screen through the show/hide/set callbacks and reads its inputs back through the
 * getters, which are taken lazily from the launch intent's extras. Field edits go out to
 * ActivityEditorActivity under request code 29 and come back through onActivityResult to the
 * presenter. Every finish() call is routed to the presenter, and the activity actually closes only
 * through finishWithTransition.
 */
package velrato.android.virtuagym.presentation.screen.activity.detail.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.recyclerview.widget.GridLayoutManager

import velrato.android.activity_core.domain.model.activity.Activity
import velrato.android.activity_core.domain.model.activitydefinition.ActivityDefinition
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityEditableData
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityFlowConfig
import velrato.android.activity_core.domain.model.activityinfo.ActivityInfo
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.conversion.DateFormatter
import velrato.android.common.domain.model.difficulty.Difficulty
import velrato.android.common.domain.model.user.UserWeight
import velrato.android.common.extensions.addElevationWhenScrolledDown
import velrato.android.common.extensions.addStatusBarPadding
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.onClick
import velrato.android.common.extensions.showBottomSheet
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.base.BaseActivity
import velrato.android.common.presentation.navigation.ActivityTransition
import velrato.android.common.presentation.widget.dialog.DialogFactory
import velrato.android.common.presentation.widget.dialog.becomepro.BecomeProController
import velrato.android.logging.Logger
import velrato.android.ui.activity.presentation.screen.activity.detail.presenter.ActivityDetailPresenter
import velrato.android.ui.activity.presentation.screen.activity.detail.view.ActivityDetailEquipmentAdapter
import velrato.android.ui.activity.presentation.screen.activity.detail.view.ActivityDetailEquipmentItem
import velrato.android.ui.activity.presentation.screen.activity.detail.view.CardioDataCollectionView
import velrato.android.ui.activity.presentation.screen.activity.detail.view.StrengthSetCollectionView
import velrato.android.ui.activity.presentation.widget.activityusedmusclegroups.model.MuscleGroupItem
import velrato.android.ui.activity.presentation.screen.activity.editor.presenter.ActivityEditorPresenter
import velrato.android.ui.activity.presentation.screen.activity.history.view.ActivityHistoryActivity
import velrato.android.ui.activity.presentation.widget.monthcalendar.MonthCalendarBottomSheetFragment
import velrato.android.ui.activity.presentation.widget.video.activity.view.IActivityVideoView
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.navigation.Navigator
import velrato.android.virtuagym.presentation.screen.activity.editor.view.ActivityEditorActivity
import velrato.android.virtuagym.pro.base54.R

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_activity_detail.*

class ActivityDetailActivity : BaseActivity(), ActivityDetailPresenter.View, CardioDataCollectionView.Listener, StrengthSetCollectionView.Listener {

    // Filled by Injector.obtain(this).inject(this) in onCreate, so none of these fields may be
    // touched before that call.
    @Inject lateinit var navigator: Navigator
    @Inject lateinit var presenter: ActivityDetailPresenter
    @Inject lateinit var dateFormatter: DateFormatter
    @Inject lateinit var becomeProController: BecomeProController
    @Inject lateinit var userDetails: UserDetails
    @Inject lateinit var dialogFactory: DialogFactory
    @Inject lateinit var equipmentAdapter: ActivityDetailEquipmentAdapter

    // Read by onPrepareOptionsMenu. Changing it only takes effect because
    // show/hideInstructionsMenu follow it with invalidateOptionsMenu, which makes the menu be
    // prepared again.
    private var instructionsMenuVisible = false

    // Falls back to -1 when the extra is absent. The lazy delegate reads the intent on first
    // access rather than at construction.
    private val activityLocalIdLazy: Long by lazy { intent.getLongExtra("extra_activity_local_id", -1) }
    private val activityDefinitionRemoteIdLazy: Long by lazy { intent.getLongExtra("extra_activity_definition_remote_id", -1) }
    // The cast is non-null, so reading this without the extra set by createIntent throws instead
    // of yielding null.
    private val flowConfigLazy: ActivityFlowConfig by lazy { intent.getSerializableExtra("extra_activity_flow_config") as ActivityFlowConfig }

    companion object {
        /**
         * The extra keys written here must match the ones read by the lazy fields above. The
         * breadcrumbs are logged each time an intent is built, even if it is never started.
         */
        fun createIntent(context: Context, activityLocalId: Long, activityDefinitionRemoteId: Long, flowConfig: ActivityFlowConfig): Intent {
            Logger.logBreadcrumb("ActivityDetail", "Screen")
            Logger.logBreadcrumb(activityLocalId.toString(), "ActivityLocalId")
            Logger.logBreadcrumb(activityDefinitionRemoteId.toString(), "ActivityDefinitionRemoteId")

            val intent = Intent(context, ActivityDetailActivity::class.java)
            intent.putExtra("extra_activity_local_id", activityLocalId)
            intent.putExtra("extra_activity_definition_remote_id", activityDefinitionRemoteId)
            intent.putExtra("extra_activity_flow_config", flowConfig)
            return intent
        }
    }

    // Order matters here. The layout must be set before the synthetic view references are used.
    // Injection must come before userDetails, equipmentAdapter or presenter are read. The
    // presenter is told last, so its first callbacks find every view and listener in place.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activity_detail)
        Injector.obtain(this).inject(this)

        setSupportActionBar(toolbar)
        toolbar.addStatusBarPadding()
        scroll_view.addElevationWhenScrolledDown(toolbar)

        setSystemUI(BaseActivity.SystemUiDisplayOptions.WHITE_STATUSBAR_LIGHT_TRANSPARENT_NAV)
        setNavigationBarColor(R.color.white_fifty_percent_alpha, screen_container)

        // Two-column grid for the equipment items submitted later by showEquipment.
        equipment_list.layoutManager = GridLayoutManager(this, 2)
        equipment_list.adapter = equipmentAdapter

        action_button.setOnClickListener {
            presenter.onNextClicked()
        }
        // Users for whom canAddActivity() is false see the next/add button, but it is disabled.
        if (!userDetails.canAddActivity()) {
            action_button.disable()
        }

        fab_button.setOnClickListener {
            presenter.onAddNoteClicked()
        }

        add_note_container.setOnClickListener {
            presenter.onAddNoteClicked()
        }

        presenter.onViewCreated(this)
    }

    // The video listener is set again on every resume. Pro-content clicks go through the
    // presenter's proNavigator, not through the injected navigator.
    override fun onResume() {
        super.onResume()
        presenter.onViewResumed()
        video.setListener(object : IActivityVideoView.Listener {
            override fun onProContentClicked(type: BecomeProController.BecomeProMessageType) {
                presenter.proNavigator.openBecomeProScreen(type.translation)
            }
        })
    }

    // Stops playback whenever the screen leaves the foreground.
    override fun onPause() {
        super.onPause()
        video.pause()
    }

    // Inflates into the toolbar, which onCreate installed as the support action bar.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        toolbar.inflateMenu(R.menu.menu_activity_detail)
        return super.onCreateOptionsMenu(menu)
    }

    // Hides or shows the instructions item on every prepare pass, according to the flag the
    // presenter last set.
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.menu_item_instructions).isVisible = instructionsMenuVisible
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_item_instructions) {
            presenter.onInstructionsClicked()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // 29: result of the activity editor, 14: result of the user selection.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // For codes 29 and 14, a cancelled result or null data is silently ignored, and super is
        // not called for those codes.
        when (requestCode) {
            29 -> if (data != null && resultCode == RESULT_OK) {
                val activityEditableData = data.getSerializableExtra("extra_editable_data") as ActivityEditableData

                presenter.onActivityDataModified(activityEditableData)
            }
            14 -> if (data != null && resultCode == RESULT_OK) {
                @Suppress("UNCHECKED_CAST")
                val activityUsers = data.getSerializableExtra("extra_selected_users") as List<UserWeight>

                presenter.onNavigatedFromPro(activityUsers)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    // Set as the screen's title: the toolbar is the action bar, and onPostCreate hands it the screen's title.
    override fun setToolbarTitle(title: String) {
        this.title = title
    }

    // With no secondary muscles, both secondary views are hidden and the primary title switches to
    // the generic muscle-groups title. The else branch only sets text and does not change any
    // visibility.
    override fun showMuscleGroups(activityDefinition: ActivityDefinition) {
        muscles_widget.showMuscleGroups(MuscleGroupItem.fromDefinition(activityDefinition))
        primary_muscle_groups.text = activityDefinition.primaryMuscles
        if (activityDefinition.secondaryMuscles.isNullOrEmpty()) {
            secondary_muscle_title.gone()
            secondary_muscle_groups.gone()
            primary_muscle_title.text = resources.getString(R.string.muscle_groups_title)
        } else {
            secondary_muscle_groups.text = activityDefinition.secondaryMuscles
        }
    }

    override fun showDatePicker() {
        // Starts the calendar at the flow config's date, or at the current time when none is set.
        // The picked date goes straight to presenter.onDateSelected.
        val initialTimestamp = getFlowConfig().timestamp ?: Timestamp.now()
        val monthCalendarFragment = MonthCalendarBottomSheetFragment.newInstance(initialTimestamp) { timestamp ->
            presenter.onDateSelected(timestamp)
        }
        monthCalendarFragment.showBottomSheet(screen_container)
    }

    // Returns -1 when the screen was started without a local id.
    override fun getActivityLocalId(): Long {
        return activityLocalIdLazy
    }

    override fun getActivityDefinitionRemoteId(): Long {
        return activityDefinitionRemoteIdLazy
    }

    override fun getFlowConfig(): ActivityFlowConfig {
        return flowConfigLazy
    }

    override fun showBackArrow() {
        displayBackArrow(toolbar)
    }

    override fun showCancelToolbar() {
        displayCancel(toolbar)
    }

    override fun refreshFab() {
        fab_button.show()
    }

    override fun showVideo(activityInfo: ActivityInfo) {
        video.loadActivity(activityInfo, true)
    }

    override fun navigateToInstructions(activityDefinition: ActivityDefinition) {
        navigator.openInstructions(activityDefinition)
    }

    override fun hideProOnlyLabel() {
        pro_only_label.gone()
    }

    override fun showProOnlyLabel() {
        pro_only_label.visible()
    }

    override fun showInstructionsMenu() {
        instructionsMenuVisible = true
        invalidateOptionsMenu()
    }

    override fun hideInstructionsMenu() {
        instructionsMenuVisible = false
        invalidateOptionsMenu()
    }

    override fun showInstructionsProMessage() {
        val becomeProListener = object : BecomeProController.Listener {
            override fun onBecomeProClicked(messageType: BecomeProController.BecomeProMessageType) {
                navigator.openBecomeProScreen(messageType.translation)
            }
        }
        becomeProController.showBecomeProMessage(BecomeProController.BecomeProMessageType.ACTIVITY_INSTRUCTIONS, becomeProListener)
    }

    // The view is made visible first. The bind is posted to the view's message queue, so it runs
    // after the current pass. Passing this as the listener routes field clicks back to
    // onDurationClicked, onDistanceClicked and the others below.
    override fun showCardioDataCollection(activityEditableData: ActivityEditableData) {
        cardio_data_collection.visible()
        cardio_data_collection.post { cardio_data_collection.bindData(activityEditableData, this) }
    }

    // Same visible-then-posted bind as the cardio variant. Set, rest and add-set clicks return via
    // onSetClicked, onRestClicked(index) and onAddSetClicked.
    override fun showStrengthDataCollection(activityEditableData: ActivityEditableData) {
        strength_data_collection.visible()
        strength_data_collection.post { strength_data_collection.bindData(activityEditableData, this) }
    }

    override fun showAddNote() {
        add_note_container.visible()
    }

    override fun hideAddNote() {
        add_note_container.gone()
    }

    override fun showPersonalNoteContainer() {
        personal_note_container.visible()
    }

    override fun hidePersonalNoteContainer() {
        personal_note_container.gone()
    }

    // The container becomes clickable only once editing is shown. hidePersonalNoteEdit hides the
    // edit view but leaves this listener in place.
    override fun showPersonalNoteEdit() {
        personal_note_edit.visible()
        personal_note_container.setOnClickListener {
            presenter.onPersonalNoteClicked()
        }
    }

    override fun hidePersonalNoteEdit() {
        personal_note_edit.gone()
    }

    override fun setPersonalNoteText(text: String?) {
        personal_note_text.text = text
    }

    override fun showWorkoutNote() {
        workout_note_container.visible()
    }

    override fun hideWorkoutNote() {
        workout_note_container.gone()
    }

    // Same pattern as the personal note: the click listener is attached here and is not removed by
    // hideWorkoutNoteEdit.
    override fun showWorkoutNoteEdit() {
        workout_note_edit.visible()
        workout_note_container.setOnClickListener {
            presenter.onWorkoutNoteClicked()
        }
    }

    override fun hideWorkoutNoteEdit() {
        workout_note_edit.gone()
    }

    override fun setWorkoutNoteText(text: String?) {
        workout_note_text.text = text
    }

    override fun showMessageDialog(dialog: Int) {
        dialogFactory.createMessageDialog(dialog).show()
    }

    override fun showDifficulty(difficulty: Difficulty) {
        level_value.text = resources.getText(difficulty.titleResId)
    }

    // Picks the label from the flow config's date. If it is today, tomorrow or yesterday, the
    // matching relative string is used. Any other date is formatted with the _1_JAN pattern into
    // add_to_date_short. With no date the label is the plain add_activity string. The button is
    // always made visible afterwards.
    override fun updateAddButtonText() {
        val timeStamp = getFlowConfig().timestamp
        val buttonText = when {
            timeStamp != null -> {
                when {
                    timeStamp.isToday -> resources.getString(R.string.add_to_today)
                    timeStamp.isTomorrow -> resources.getString(R.string.add_to_tomorrow)
                    timeStamp.isYesterday -> resources.getString(R.string.add_to_yesterday)
                    else -> {
                        resources.getString(
                            R.string.add_to_date_short,
                            dateFormatter.getDate(DateFormatter.DateFormat._1_JAN, timeStamp)
                        )
                    }
                }
            }
            else -> resources.getString(R.string.add_activity)
        }
        action_button.text = buttonText
        action_button.visible()
    }

    // Calls super.finish() directly, because this class's finish() only notifies the presenter and
    // would never close the screen. The push-out animation applies only when the local id is above
    // 0. With the -1 default or 0, the system transition is used.
    override fun finishWithTransition() {
        super.finish()
        if (getActivityLocalId() > 0) {
            overridePendingTransition(R.anim.push_in_from_background_right, R.anim.push_out_to_right)
        }
    }

    // Request code 29 is the one onActivityResult maps back to presenter.onActivityDataModified.
    override fun startEditor(inputFieldType: ActivityEditorPresenter.InputFieldType, setPosition: Int, editableData: ActivityEditableData) {
        val editorIntent = ActivityEditorActivity.createIntent(this, inputFieldType, setPosition, editableData)
        startActivityForResult(editorIntent, 29)
    }

    // Opens the pro screen only when userDetails reports a coach. Otherwise nothing happens.
    override fun navigateIfPro() {
        if (userDetails.isCoach()) {
            navigator.openPro()
        }
    }

    // Reuses the launching intent as the result, adding the editable data under the same key that
    // the 29 branch of onActivityResult reads, then closes via finishWithTransition.
    override fun returnEditableData(activityEditableData: ActivityEditableData) {
        intent.putExtra("extra_editable_data", activityEditableData)
        setResult(RESULT_OK, intent)
        finishWithTransition()
    }

    // Every finish() request, including the default back handling, is turned into a presenter
    // call. The presenter decides whether and how the screen closes, through finishWithTransition
    // or returnEditableData.
    override fun finish() {
        presenter.onBackPressed()
    }

    // The divider is shown only when there is at least one item. An empty list hides it and clears
    // the grid.
    override fun showEquipment(equipmentItems: List<ActivityDetailEquipmentItem>) {
        if (equipmentItems.isEmpty()) {
            equipment_divider.gone()
        } else {
            equipment_divider.visible()
        }
        equipmentAdapter.submitList(equipmentItems)
    }

    // The click listener is replaced on each call. It opens the history screen for this local id
    // and the definition's id, pushing in from the right.
    override fun showHistory(activityEditableData: ActivityEditableData, allActivities: List<Activity>) {
        history_divider.visible()
        history_widget.visible()
        history_widget.setHistory(activityEditableData, allActivities)
        history_widget.onClick {
            val intent = ActivityHistoryActivity.createIntent(this, getActivityLocalId(), activityEditableData.activityDefinition.id)
            navigator.startActivity(intent, ActivityTransition.PUSH_IN_FROM_RIGHT)
        }
    }

    override fun hideHistory() {
        history_divider.gone()
        history_widget.gone()
    }

    // Both resource ids must be valid: the icon and the name are set and then shown together.
    override fun showExternalSource(iconResId: Int, textResId: Int) {
        external_source_image.setImageResource(iconResId)
        external_source_image.visible()
        external_source_name.setText(textResId)
        external_source_name.visible()
    }

    // Duration, distance and speed always pass position 0. The rest field reached from cardio data
    // passes -1.
    override fun onDurationClicked() = presenter.onFieldClicked(ActivityEditorPresenter.InputFieldType.DURATION, 0)

    override fun onDistanceClicked() = presenter.onFieldClicked(ActivityEditorPresenter.InputFieldType.DISTANCE, 0)

    override fun onSpeedClicked() = presenter.onFieldClicked(ActivityEditorPresenter.InputFieldType.SPEED, 0)

    override fun onRestClicked() = presenter.onFieldClicked(ActivityEditorPresenter.InputFieldType.REST, -1)

    // Strength-set callbacks forward the tapped set's index as the position.
    override fun onSetClicked(index: Int) = presenter.onFieldClicked(ActivityEditorPresenter.InputFieldType.SET, index)

    override fun onRestClicked(index: Int) = presenter.onFieldClicked(ActivityEditorPresenter.InputFieldType.REST, index)

    override fun onAddSetClicked() = presenter.onAddSetClicked()
}
