package velrato.android.common.data.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import javax.inject.Inject

/** Reports what the user sees and does to analytics. */
class FirebaseAnalyticsInteractor @Inject constructor(private val context: Context) {

    fun logScreenView(screen: AnalyticsScreen) {
        val params = Bundle().apply { putString(FirebaseAnalytics.Param.SCREEN_NAME, screen.name.lowercase()) }
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
    }
}
