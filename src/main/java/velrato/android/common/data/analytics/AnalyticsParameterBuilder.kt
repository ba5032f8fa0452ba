package velrato.android.common.data.analytics

import android.os.Bundle
import java.io.Serializable

/** Collects the parameters of a logged screen or event; it travels in Intents with an event still to log. */
class AnalyticsParameterBuilder : Serializable {

    /**
     * Keeps insertion order. Adding the same key again replaces its value and keeps its place.
     */
    private val parameters = LinkedHashMap<String, String>()

    fun add(parameter: AnalyticsParameterEvent, value: String): AnalyticsParameterBuilder {
        parameters[parameter.key] = value
        return this
    }

    /**
     * Each call makes a fresh Bundle, so later adds don't change one already built.
     */
    fun build(): Bundle = Bundle().apply { parameters.forEach { (key, value) -> putString(key, value) } }
}
