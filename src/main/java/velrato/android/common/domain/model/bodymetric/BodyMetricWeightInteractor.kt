/*
 * Converts a body weight to kilograms and saves it, stamped with the current time, as a "weight"
 * body metric on the IO dispatcher.
 */
package velrato.android.common.domain.model.bodymetric

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.data.unit.Weight
import velrato.android.common.data.unit.WeightUnit
import velrato.android.common.domain.conversion.WeightConverter
import velrato.android.common.domain.db.bodymetric.BodyMetricRepository
import javax.inject.Inject

/** Logs the user's body weight as a "weight" body metric (kept in kg). */
class BodyMetricWeightInteractor @Inject constructor(
    private val bodyMetricRepository: BodyMetricRepository,
    private val weightConverter: WeightConverter
) {
    suspend fun saveWeight(weight: Weight) = withContext(Dispatchers.IO) {
        // E.g. 154 lbs divided by 2.2046226 is about 69.85 kg; kilogram values pass through
        // unchanged.
        val kg = if (weight.unit == WeightUnit.LBS) weightConverter.lbsToKg(weight.value) else weight.value
        bodyMetricRepository.save(BodyMetric(TYPE, kg, Timestamp.now()))
    }

    companion object {
        /**
         * The type under which the repository stores and queries weight readings.
         */
        const val TYPE = "weight"
    }
}
