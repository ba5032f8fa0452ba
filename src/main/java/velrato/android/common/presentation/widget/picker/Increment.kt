package velrato.android.common.presentation.widget.picker

import java.io.Serializable

/** The step by which a picked value goes up or down. */
class Increment(val step: Float) : Serializable {
    companion object {
        /** Body weight is picked to a tenth (of a kg or lb). */
        fun weightIncrement() = Increment(0.1f)

        /**
         * Any step given; getIncrement(0.5f) steps by halves.
         */
        fun getIncrement(step: Float) = Increment(step)

        /** Whole numbers, one by one. */
        fun getLinearIncrement() = Increment(1f)
    }
}
