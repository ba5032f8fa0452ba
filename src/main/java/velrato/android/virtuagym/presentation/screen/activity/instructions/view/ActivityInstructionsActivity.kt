/*
 * Instructions screen for one activity definition, showing its video above a numbered list of its
 * instruction steps. The definition arrives as a serializable intent extra and is read lazily.
 * onCreate sets the layout, injects the presenter, styles the system bars and toolbar, and
 * attaches a new adapter before it hands the definition to the video and the list. The video
 * pauses in onPause and resumes in onResume, and every resume also records a screen-view analytics
 * event. finish adds a slide-out transition.
 */
package velrato.android.virtuagym.presentation.screen.activity.instructions.view

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import velrato.android.activity_core.domain.model.activitydefinition.ActivityDefinition
import velrato.android.activity_core.domain.model.activityinfo.ActivityInfo
import velrato.android.activity_core.domain.model.activityinstruction.ActivityInstruction
import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.common.extensions.addNavigationBarPadding
import velrato.android.common.extensions.addStatusBarPadding
import velrato.android.common.presentation.base.BaseActivity
import velrato.android.ui.activity.presentation.screen.activity.instructions.presenter.ActivityInstructionsPresenter
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.pro.base54.R
import kotlinx.android.synthetic.main.activity_activity_instructions.*

import javax.inject.Inject

class ActivityInstructionsActivity : BaseActivity(), ActivityInstructionsPresenter.View {
    @Inject
    lateinit var presenter: ActivityInstructionsPresenter
    lateinit var adapter: ActivityInstructionAdapter

    /**
     * Read on first access. If the extra is missing or is not an ActivityDefinition, the cast
     * throws.
     */
    private val _activityDefinition: ActivityDefinition by lazy {
        intent.getSerializableExtra(EXTRA_ACTIVITY_DEFINITION) as ActivityDefinition
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activity_instructions)
        // Runs before onResume, which needs the injected presenter for analytics.
        Injector.obtain(this).inject(this)

        setSystemUI(SystemUiDisplayOptions.WHITE_STATUSBAR_LIGHT_TRANSPARENT_NAV)
        setNavigationBarColor(R.color.white_fifty_percent_alpha, screen_container)

        setSupportActionBar(toolbar)
        displayBackArrow(toolbar)
        toolbar.setTitle(R.string.dialog_activity_info_instructions_header)
        toolbar.addStatusBarPadding()

        adapter = ActivityInstructionAdapter()
        instructions_list.layoutManager = LinearLayoutManager(this)
        instructions_list.adapter = adapter
        instructions_list.addNavigationBarPadding()

        val definition: ActivityDefinition =
            getActivityDefinition()
        // The video gets an ActivityInfo built from the definition, with null as its first
        // argument.
        showActivityVideo(ActivityInfo(null, definition))
        showInstructions(definition.instructions)
    }

    public override fun onPause() {
        super.onPause()
        video.pause()
    }

    public override fun onResume() {
        super.onResume()

        // track the fact that the activity instructions screen was opened
        presenter.analyticsInteractor.trackScreen(AnalyticsScreen.ACTIVITY_INSTRUCTIONS)
        video.resume {
        }
    }

    override fun getActivityDefinition(): ActivityDefinition {
        return _activityDefinition
    }

    override
    fun showActivityVideo(activityInfo: ActivityInfo) {
        video.loadActivity(activityInfo, true)
    }

    override
    fun showInstructions(instructions: List<ActivityInstruction>) {
        // The adapter sizes and binds its rows from this property, so the refresh on the next line
        // is what makes the new list visible.
        adapter.instructions = instructions

        adapter.notifyDataSetChanged()
    }

    override
    fun finish() {
        super.finish()
        // Called straight after finish so the closing transition uses these animations.
        overridePendingTransition(R.anim.push_in_from_background_right, R.anim.push_out_to_right)
    }

    companion object {
        /**
         * Intent key under which callers must put the serializable ActivityDefinition this screen
         * reads.
         */
        const val EXTRA_ACTIVITY_DEFINITION: String = "extra_activity_definition"
    }
}
