package velrato.android.common.data.analytics

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import javax.inject.Inject
import javax.inject.Singleton

/** Sends screen views and events to analytics. */
@Singleton
class FirebaseAnalyticsInteractor @Inject constructor(private val context: Context) {

    private val analytics: FirebaseAnalytics
        get() = FirebaseAnalytics.getInstance(context)

    fun logScreenView(screen: AnalyticsScreen, parameters: AnalyticsParameterBuilder = AnalyticsParameterBuilder()) {
        val bundle = parameters.build()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screen.screenName)
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    fun logEvent(event: AnalyticsEvent, parameters: AnalyticsParameterBuilder = AnalyticsParameterBuilder()) {
        analytics.logEvent(event.eventName, parameters.build())
    }
}
