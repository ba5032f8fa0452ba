package velrato.android.virtuagym.presentation.navigation

import android.content.Intent
import android.net.Uri
import velrato.android.common.VelratoAppBase
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/** Opens the separate food app, or its store page where it is not installed. */
class FoodAppNavigator @Inject constructor() {

    fun openFoodApp() {
        // This throws while no screen is in front.
        val activity = VelratoAppBase.get().currentActivity!!
        val packageName = activity.getString(R.string.food_app_package)
        // This is null when the package is not installed or has no launcher screen, so the store
        // page opens instead.
        val intent = activity.packageManager.getLaunchIntentForPackage(packageName)
            ?: Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        activity.startActivity(intent)
    }
}
