package velrato.android.common.data

import android.database.Cursor

/** Turns stored rows into models. */
abstract class Mapper {

    /** Maps the database row the cursor stands on. */
    interface CursorMapper {
        /**
         * Returns Any?, so callers cast the result to the model they expect.
         */
        fun map(cursor: Cursor): Any?
    }
}
