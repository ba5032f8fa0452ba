package velrato.android.virtuagym.presentation.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import velrato.android.common.VelratoAppBase
import velrato.android.common.presentation.image.loader.ImageLoader
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/**
 * Opens the club's food diary app, named by the setting [KEY_FOOD_APP_PACKAGE]; its store page
 * while it is not installed.
 */
class FoodAppNavigator @Inject constructor(private val context: Context) {

    fun openFoodApp() {
        val activity = VelratoAppBase.get().currentActivity ?: return
        val packageName = context.getSharedPreferences(ImageLoader.SETTINGS, Context.MODE_PRIVATE)
            .getString(KEY_FOOD_APP_PACKAGE, null) ?: context.getString(R.string.food_app_package)
        val intent = activity.packageManager.getLaunchIntentForPackage(packageName)
            ?: Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        activity.startActivity(intent)
    }

    companion object {
        const val KEY_FOOD_APP_PACKAGE = "food_app_package"
    }
}
