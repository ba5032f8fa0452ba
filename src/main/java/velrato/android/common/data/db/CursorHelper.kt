/*
 * Reads a long or string from the cursor's current row by column name; an unknown column name
 * throws IllegalArgumentException.
 */
package velrato.android.common.data.db

import android.database.Cursor

/** Reads a cursor's columns by name. */
object CursorHelper {
    fun getLong(cursor: Cursor, column: String): Long = cursor.getLong(cursor.getColumnIndexOrThrow(column))

    fun getString(cursor: Cursor, column: String): String? = cursor.getString(cursor.getColumnIndexOrThrow(column))
}
