package velrato.android.virtuagym.presentation.navigation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import velrato.android.activity_core.domain.model.activitydefinition.ActivityDefinition
import velrato.android.common.VelratoAppBase
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.model.club.ClubSettings
import velrato.android.common.presentation.widget.dialog.DialogFactory
import velrato.android.virtuagym.presentation.screen.activity.instructions.view.ActivityInstructionsActivity
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/** Opens screens and pages from the screen in front. */
class Navigator @Inject constructor(private val clubSettings: ClubSettings, private val dialogFactory: DialogFactory) {

    val activity: Activity
        get() = VelratoAppBase.get().currentActivity!!

    fun openUrl(url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** The club's own privacy policy; the app's where the club has none. */
    fun showGymPrivacyPolicy() {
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
        val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
    }

    /** The diary (the home screen's plan calendar) on [day]. */
    fun openDiaryDay(day: Timestamp) {
        val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
        intent.putExtra("extra_open_on_calendar_widget_day", day)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        activity.startActivity(intent)
    }

    /** The exercise's video and numbered instructions. */
    fun openInstructions(activityDefinition: ActivityDefinition) {
        val intent = Intent(activity, ActivityInstructionsActivity::class.java)
        intent.putExtra(ActivityInstructionsActivity.EXTRA_ACTIVITY_DEFINITION, activityDefinition)
        activity.startActivity(intent)
    }

    /** The app's store page, where the user becomes PRO; [translation] names what the user wanted. */
    fun openBecomePro(translation: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}&referrer=$translation"))
        if (intent.resolveActivity(activity.packageManager) != null) activity.startActivity(intent)
    }

    /** A coach picks the clients to add for (answered with request 14); no client selection exists in this app yet. */
    fun openPro() {
        dialogFactory.createMessageDialog(R.string.client_selection_unavailable).show()
    }
}
