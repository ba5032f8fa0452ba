package velrato.android.activity_core.domain.model.activity.set

import velrato.android.common.data.unit.Weight
import java.io.Serializable

/**
 * One set of a strength activity: [amount] reps or seconds (as [type] says), the [weight] moved
 * and the rest after the set.
 */
class StrengthSet(
    var amount: Int,
    var weight: Weight,
    var type: SetType,
    var restSeconds: Int
) : Serializable {

    /**
     * Only the type changes and amount is kept, so 10 reps become 10 seconds.
     */
    fun changeType(type: SetType) {
        this.type = type
    }

    /**
     * A new set with the same values that holds the same Weight instance.
     */
    fun duplicate(): StrengthSet = StrengthSet(amount, weight, type, restSeconds)
}
