/*
 * Converts weights with one fixed factor: 10 kg times it gives about 22.05 lbs, and dividing
 * reverses it.
 */
package velrato.android.common.domain.conversion

import javax.inject.Inject

/** Converts weights between kilograms and pounds. */
class WeightConverter @Inject constructor() {

    fun kgToLbs(kg: Float): Float = kg * LBS_PER_KG

    fun lbsToKg(lbs: Float): Float = lbs / LBS_PER_KG

    private companion object {
        const val LBS_PER_KG = 2.2046226f
    }
}
