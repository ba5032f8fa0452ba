package velrato.android.common.data.analytics

import android.os.Bundle

/** Collects the parameters of a logged screen or event. */
class AnalyticsParameterBuilder {

    private val parameters = Bundle()

    fun add(parameter: AnalyticsParameterEvent, value: String): AnalyticsParameterBuilder {
        parameters.putString(parameter.key, value)
        return this
    }

    fun build(): Bundle = Bundle(parameters)
}
