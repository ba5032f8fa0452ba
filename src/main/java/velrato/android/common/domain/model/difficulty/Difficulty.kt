package velrato.android.common.domain.model.difficulty

import androidx.annotation.StringRes
import velrato.android.virtuagym.pro.base54.R

enum class Difficulty(@StringRes val titleResId: Int) {
    /**
     * The position is the id fromId reads, so reordering changes what stored ids mean; an id
     * outside 0..2 throws.
     */
    BEGINNER(R.string.difficulty_beginner),
    INTERMEDIATE(R.string.difficulty_intermediate),
    ADVANCED(R.string.difficulty_advanced);

    companion object {
        /** The level with the position [id] in this order (0: beginner). */
        fun fromId(id: Int): Difficulty = values()[id]
    }
}
