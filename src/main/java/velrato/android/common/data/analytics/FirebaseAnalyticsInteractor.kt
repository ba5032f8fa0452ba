package velrato.android.common.data.analytics

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import javax.inject.Inject

/** Logs the screens the user sees and the actions taken to the analytics service. */
class FirebaseAnalyticsInteractor @Inject constructor(context: Context) {

    private val analytics = FirebaseAnalytics.getInstance(context)

    fun trackScreen(screen: AnalyticsScreen, parameters: AnalyticsParameterBuilder = AnalyticsParameterBuilder()) {
        val bundle = parameters.build()
        // Put after the parameters, so it wins over any parameter with the same key.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screen.screenName)
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    fun trackEvent(event: AnalyticsEvent, parameters: AnalyticsParameterBuilder? = null) {
        // A null builder logs the event with no parameters at all.
        analytics.logEvent(event.eventName, parameters?.build())
    }
}
