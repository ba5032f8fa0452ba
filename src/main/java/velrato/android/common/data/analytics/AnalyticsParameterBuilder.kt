package velrato.android.common.data.analytics

import android.os.Bundle

/** Collects the parameters of one screen view or event. */
class AnalyticsParameterBuilder {
    private val bundle = Bundle()

    fun add(key: AnalyticsParameterEvent, value: String): AnalyticsParameterBuilder {
        bundle.putString(key.key, value)
        return this
    }

    fun build(): Bundle = Bundle(bundle)
}
