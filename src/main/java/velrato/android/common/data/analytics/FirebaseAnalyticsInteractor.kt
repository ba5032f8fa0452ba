package velrato.android.common.data.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import javax.inject.Inject
import javax.inject.Singleton

/** Sends screen views to analytics. */
@Singleton
class FirebaseAnalyticsInteractor @Inject constructor(private val context: Context) {

    fun logScreenView(screen: AnalyticsScreen) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screen.screenName)
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }
}
