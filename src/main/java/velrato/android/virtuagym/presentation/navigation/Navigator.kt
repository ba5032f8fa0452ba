package velrato.android.virtuagym.presentation.navigation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import velrato.android.common.VelratoAppBase
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.model.club.ClubSettings
import velrato.android.common.presentation.navigation.ActivityTransition
import velrato.android.virtuagym.presentation.screen.progress.overview.view.ProgressOverviewActivity
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/** Opens screens and pages from the screen in front. */
class Navigator @Inject constructor(private val clubSettings: ClubSettings) {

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

    fun startActivity(intent: Intent, transition: ActivityTransition) {
        activity.startActivity(intent)
        activity.overridePendingTransition(transition.enterAnim, transition.exitAnim)
    }

    /** The progress overview, with the body metric [type] selected. */
    fun openProgress(type: String) {
        val intent = Intent(activity, ProgressOverviewActivity::class.java)
            .putExtra(ProgressOverviewActivity.EXTRA_BODY_METRIC_TYPE, type)
        startActivity(intent, ActivityTransition.PUSH_IN_FROM_RIGHT)
    }

    /** The page where the user becomes PRO, told why by [translation] (the message the user saw). */
    fun openBecomeProScreen(translation: String) {
        openUrl(Uri.parse(activity.getString(R.string.become_pro_url)).buildUpon()
            .appendQueryParameter("message", translation).build().toString())
    }

    /** The diary (the home screen's plan calendar) on [day]. */
    fun openDiaryDay(day: Timestamp) {
        val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
        intent.putExtra("extra_open_on_calendar_widget_day", day)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        activity.startActivity(intent)
    }
}
