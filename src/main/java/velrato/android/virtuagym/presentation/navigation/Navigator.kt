package velrato.android.virtuagym.presentation.navigation

import android.app.Activity
import android.content.Intent
import velrato.android.ui.activity.presentation.screen.training.onboarding.model.TrainingDetailsOnboardingSettings
import velrato.android.virtuagym.presentation.screen.diary.detail.presenter.TrainingDetailsPresenter
import velrato.android.virtuagym.presentation.screen.diary.detail.view.TrainingDetailsActivity
import velrato.android.virtuagym.presentation.screen.diary.overview.model.DiaryWorkoutItem
import velrato.android.virtuagym.presentation.screen.training.onboarding.view.TrainingDetailsOnboardingActivity
import android.net.Uri
import androidx.annotation.StringRes
import velrato.android.activity_core.domain.model.activitydefinition.ActivityDefinition
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityFlowConfig
import velrato.android.coaching.domain.model.credit.ClubMemberCredit
import velrato.android.common.VelratoAppBase
import velrato.android.features.vod.presentation.screen.overview.model.VideoWorkoutContentType
import velrato.android.features.vod.presentation.screen.overview.view.VideoWorkoutOverviewActivity
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.model.club.ClubSettings
import velrato.android.common.presentation.navigation.ActivityTransition
import velrato.android.virtuagym.presentation.screen.progress.overview.view.ProgressOverviewActivity
import velrato.android.common.presentation.widget.dialog.DialogFactory
import velrato.android.virtuagym.presentation.screen.activity.browser.view.ActivityBrowserActivity
import velrato.android.virtuagym.presentation.screen.activity.instructions.view.ActivityInstructionsActivity
import velrato.android.virtuagym.presentation.screen.heartrate.measurement.view.HeartRateMeasurementActivity
import velrato.android.virtuagym.presentation.screen.workout.browser.main.view.WorkoutOverviewActivity
import velrato.android.virtuagym.presentation.screen.workout.editor.model.WorkoutEditorConstructionParameters
import velrato.android.virtuagym.presentation.screen.workout.editor.view.WorkoutEditorActivity
import velrato.android.virtuagym.presentation.screen.workout.history.model.WorkoutHistoryItem
import velrato.android.virtuagym.presentation.screen.workout.history.view.WorkoutHistoryActivity
import velrato.android.virtuagym.presentation.screen.coach.credit.view.ClubMemberCreditDetailActivity
import velrato.android.virtuagym.presentation.screen.challenge.overview.view.ChallengeOverviewActivity
import velrato.android.virtuagym.presentation.screen.coach.home.view.CoachHomeActivity
import velrato.android.virtuagym.domain.model.schedule.ScheduleEvent
import velrato.android.virtuagym.presentation.screen.schedule.detail.view.ScheduleEventDetailActivity
import velrato.android.virtuagym.presentation.screen.schedule.overview.model.ScheduleFilterModel
import velrato.android.virtuagym.presentation.screen.schedule.overview.view.ScheduleActivity
import velrato.android.virtuagym.presentation.screen.search.view.ExploreSearchActivity
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/** Opens screens and pages from the screen in front. */
class Navigator @Inject constructor(private val clubSettings: ClubSettings, private val dialogFactory: DialogFactory) {

    /**
     * This is read on every call, so each navigation starts from whichever screen is in front at
     * that moment. It throws while none is.
     */
    val activity: Activity
        get() = VelratoAppBase.get().currentActivity!!

    /**
     * Nothing checks for a handler here; if no app takes the url, startActivity throws.
     */
    fun openUrl(url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** The club's own privacy policy; the app's where the club has none. */
    fun showGymPrivacyPolicy() {
        // A club without its own policy url (null) falls back to the app's.
        openUrl(clubSettings.privacyPolicyUrl ?: activity.getString(R.string.privacy_policy_url))
    }

    fun showTermsOfUse() {
        openUrl(activity.getString(R.string.terms_of_use_url))
    }

    fun showLicense() {
        openUrl(activity.getString(R.string.license_url))
    }

    /** The app's start screen, in place of the screens open now (after signing in). */
    fun openHome() {
        // When the app has no launcher intent, nothing opens.
        val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
        // CLEAR_TASK with NEW_TASK empties the task, so Back cannot return to the sign-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
    }

    /** The coach app's home, in place of every screen open so far. */
    fun openCoachHome() {
        val intent = Intent(activity, CoachHomeActivity::class.java)
        // The whole task is cleared, so Back leaves the app instead of returning to earlier
        // screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
    }

    fun startActivity(intent: Intent, transition: ActivityTransition) {
        activity.startActivity(intent)
        // The transition has to be set right after the start to apply to it.
        activity.overridePendingTransition(transition.enterAnim, transition.exitAnim)
    }

    /** The progress overview, with the body metric [type] selected (the weight where none is given). */
    fun openProgress(type: String? = null) {
        val intent = Intent(activity, ProgressOverviewActivity::class.java)
            .putExtra(ProgressOverviewActivity.EXTRA_BODY_METRIC_TYPE, type)
        startActivity(intent, ActivityTransition.PUSH_IN_FROM_RIGHT)
    }

    /** The page where the user becomes PRO, told why by [translation] (the message the user saw). */
    fun openBecomeProScreen(translation: String) {
        // appendQueryParameter encodes the message, so spaces and '&' in it stay inside one
        // parameter value.
        openUrl(Uri.parse(activity.getString(R.string.become_pro_url)).buildUpon()
            .appendQueryParameter("message", translation).build().toString())
    }

    /** The diary (the home screen's plan calendar) on [day]. */
    fun openDiaryDay(day: Timestamp) {
        val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
        intent.putExtra("extra_open_on_calendar_widget_day", day)
        // If the start screen is already in the task, the screens above it close and it receives
        // this intent in onNewIntent rather than being created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        activity.startActivity(intent)
    }

    /** The diary screen on [day]; no diary screen exists in this app yet. */
    fun openDiary(@Suppress("UNUSED_PARAMETER") day: Timestamp) = showUnavailable(R.string.diary_screen_unavailable)

    /** A QR code scanner app (its store page while none is installed); the code comes back as result 5. */
    fun openQrScanner(day: Timestamp) {
        val intent = Intent("com.google.zxing.client.android.SCAN").putExtra("extra_timestamp", day)
        // With no app to take the scan action, the scanner's store page opens instead.
        if (intent.resolveActivity(activity.packageManager) == null) {
            openUrl("market://details?id=com.google.zxing.client.android")
        } else {
            activity.startActivityForResult(intent, 5)
        }
    }

    /** The on-demand video workouts, to plan one on [day]; the planned one comes back as result 36. */
    fun openVideoWorkouts(day: Timestamp) {
        // Planning is switched on so a video workout can be put on [day].
        val config = VideoWorkoutOverviewActivity.Config(VideoWorkoutContentType.VOD_VIDEO, null, day, isPlanningEnabled = true)
        activity.startActivityForResult(VideoWorkoutOverviewActivity.createIntent(activity, config), 36)
    }

    /**
     * The exercise library to add activities from as [flowConfig] says: one after its preview, or several
     * picked together; the search starts with [prefilledQuery]. The result comes back as request 31.
     */
    fun startActivityFlow(flowConfig: ActivityFlowConfig, prefilledQuery: String?) {
        val intent = Intent(activity, ActivityBrowserActivity::class.java)
            .putExtra(ActivityBrowserActivity.EXTRA_ACTIVITY_FLOW_CONFIG, flowConfig)
            .putExtra(ActivityBrowserActivity.EXTRA_ENABLE_PREVIEW, true)
            .putExtra(ActivityBrowserActivity.EXTRA_ENABLE_MULTI_SELECT, true)
            .putExtra(ActivityBrowserActivity.EXTRA_ENABLE_FILTERS, true)
            .putExtra(ActivityBrowserActivity.EXTRA_PREFILLED_QUERY, prefilledQuery)
        // The caller's onActivityResult has to look for this same request code.
        activity.startActivityForResult(intent, 31)
    }

    /** Pairing a heart rate monitor; the app measures with the device's own sensor, so it tells that there is none. */
    fun openHeartRateDeviceConnect() {
        // No pairing screen exists; only the message is shown.
        dialogFactory.createMessageDialog(R.string.heart_rate_no_sensor).show()
    }

    /** Measures the heart rate with the paired monitor. */
    fun startHeartRateMeasure() {
        startActivity(Intent(activity, HeartRateMeasurementActivity::class.java), ActivityTransition.PUSH_IN_FROM_RIGHT)
    }

    /** The exercise's video and numbered instructions. */
    fun openInstructions(activityDefinition: ActivityDefinition) {
        val intent = Intent(activity, ActivityInstructionsActivity::class.java)
        intent.putExtra(ActivityInstructionsActivity.EXTRA_ACTIVITY_DEFINITION, activityDefinition)
        activity.startActivity(intent)
    }

    /** The group search, answering request 8 with result 602; no social search exists in this app yet. */
    fun navigateToGroupSearch(@Suppress("UNUSED_PARAMETER") forResult: Boolean) = showUnavailable()

    /** The user search, answering request 8 with result 601; no social search exists in this app yet. */
    fun navigateToUserSearch(@Suppress("UNUSED_PARAMETER") forResult: Boolean, @Suppress("UNUSED_PARAMETER") forPosting: Boolean) =
        showUnavailable()

    /** A user's community profile; no profile screen exists in this app yet. */
    fun openUserProfile(@Suppress("UNUSED_PARAMETER") userId: Long) = showUnavailable()

    /** The community notifications; no notification list exists in this app yet. */
    fun openNotifications() = showUnavailable()

    /** The members of a group; no member list exists in this app yet. */
    fun openGroupMembers() = showUnavailable()

    /**
     * Without an argument, the community message is shown.
     */
    private fun showUnavailable(@StringRes message: Int = R.string.community_screen_unavailable) {
        dialogFactory.createMessageDialog(message).show()
    }

    /** A coach picks the clients to add for (answered with request 14); no client selection exists in this app yet. */
    fun openPro() {
        dialogFactory.createMessageDialog(R.string.client_selection_unavailable).show()
    }

    /** The settings of the training screen; no such settings screen exists in this app yet. */
    fun openTrainingSettings() = showUnavailable(R.string.training_settings_unavailable)

    /**
     * One day's training: [state] says which (a workout plan's day [item], or the day's single activities);
     * comes back as result 22. The training onboarding goes first while the user has not seen it.
     */
    fun openTrainingDetails(state: TrainingDetailsPresenter.DisplayState, day: Timestamp, item: DiaryWorkoutItem?) {
        // This is a var because the onboarding screen may wrap it.
        var intent = Intent(activity, TrainingDetailsActivity::class.java)
            .putExtra(TrainingDetailsActivity.EXTRA_DISPLAY_STATE, state)
            .putExtra(TrainingDetailsActivity.EXTRA_DIARY_WORKOUT_ITEM, item)
            .putExtra("extra_timestamp", day)
        // Here the request goes to the onboarding screen, which holds the details intent to
        // forward.
        if (!TrainingDetailsOnboardingSettings(activity).isOnboardingSeen) {
            intent = Intent(activity, TrainingDetailsOnboardingActivity::class.java)
                .putExtra(TrainingDetailsOnboardingActivity.EXTRA_FORWARD_INTENT, intent)
        }
        activity.startActivityForResult(intent, 22)
    }

    /** The workout browser, to plan a workout on [day]; the search starts with [prefilledQuery]. */
    fun startWorkoutFlow(day: Timestamp, prefilledQuery: String?) {
        // This screen takes the date as millis, while the others get the Timestamp itself; each
        // key has to match how its receiver reads it.
        val intent = Intent(activity, WorkoutOverviewActivity::class.java)
            .putExtra(WorkoutOverviewActivity.EXTRA_SELECTED_DATE, day.millis)
            .putExtra(WorkoutOverviewActivity.EXTRA_PREFILLED_QUERY, prefilledQuery)
        startActivity(intent, ActivityTransition.PUSH_IN_FROM_RIGHT)
    }

    /** The workout editor on the workout [parameters] name; it answers request 16. */
    fun openWorkoutEditor(parameters: WorkoutEditorConstructionParameters, isNewWorkout: Boolean) {
        // The caller waits for request 16 to learn the editor's outcome.
        activity.startActivityForResult(WorkoutEditorActivity.createIntent(activity, parameters, isNewWorkout), 16)
    }

    /** The user's past, current and future workout plans. */
    fun openWorkoutHistory() {
        startActivity(Intent(activity, WorkoutHistoryActivity::class.java), ActivityTransition.PUSH_IN_FROM_RIGHT)
    }

    /** A scheduled workout plan: the diary on the plan's first day, where its activities are. */
    fun openWorkoutDetail(item: WorkoutHistoryItem) {
        // Scheduling puts day 0 on the start's day, so the plan's first activities sit on this
        // diary day.
        openDiaryDay(item.startDate)
    }

    /** A club member's credit: its amount, expiry and history (changeable with the permission to). */
    fun openCreditDetail(credit: ClubMemberCredit) {
        activity.startActivity(ClubMemberCreditDetailActivity.getIntent(activity, credit))
    }

    /** The club schedule on [day]'s week, filtered by [presetFilter]; a booked class comes back as result 24. */
    fun startScheduleFlow(presetFilter: ScheduleFilterModel?, day: Timestamp) {
        val intent = Intent(activity, ScheduleActivity::class.java)
            .putExtra("extra_start_date", day)
            .putExtra("extra_preset_filter", presetFilter)
        // The result is needed here, so the transition is set by hand instead of through
        // startActivity(intent, transition).
        activity.startActivityForResult(intent, 24)
        activity.overridePendingTransition(ActivityTransition.PUSH_IN_FROM_RIGHT.enterAnim, ActivityTransition.PUSH_IN_FROM_RIGHT.exitAnim)
    }

    /** A class of the schedule; it comes back as result 24 (booked: RESULT_OK with the diary change). */
    fun openScheduleEvent(event: ScheduleEvent) {
        // This shares request code 24 with the schedule, so one result handler serves both.
        val intent = ScheduleEventDetailActivity.newIntent(activity, event.eventId, event.clubId)
            .putExtra("extra_event", event)
            .putExtra("extra_schedule_name", event.scheduleName)
        activity.startActivityForResult(intent, 24)
    }

    /** The club's staff schedule page (the string `staff_schedule_url`). */
    fun openStaffSchedule(clubId: Long) {
        // The club id goes in as the query parameter "club".
        openUrl(Uri.parse(activity.getString(R.string.staff_schedule_url)).buildUpon()
            .appendQueryParameter("club", clubId.toString()).build().toString())
    }

    /** The search over classes, video workouts, exercises and workouts. */
    fun openExploreSearch() {
        startActivity(Intent(activity, ExploreSearchActivity::class.java), ActivityTransition.PUSH_IN_FROM_RIGHT)
    }

    /** The challenges: the joined ones first, then the others to join. */
    fun openChallenges() {
        startActivity(Intent(activity, ChallengeOverviewActivity::class.java), ActivityTransition.PUSH_IN_FROM_RIGHT)
    }

    /** One challenge ([isFinished]: its results); no challenge screen exists in this app yet. */
    fun goToShowChallengeOverview(@Suppress("UNUSED_PARAMETER") challengeId: Long, @Suppress("UNUSED_PARAMETER") isFinished: Boolean) {
        // Both arguments are ignored; only the message is shown.
        dialogFactory.createMessageDialog(R.string.challenge_screen_unavailable).show()
    }
}
