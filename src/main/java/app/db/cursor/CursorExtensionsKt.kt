/*
 * Nullable getters on Android's Cursor that check isNull on column i first and return null for a
 * SQL NULL, otherwise the typed value.
 */
package app.db.cursor

import android.database.Cursor

/**
 * Index i goes to both isNull and getBlob, so it must be a valid column.
 */
fun Cursor.getBlobOrNull(i: Int): ByteArray? {
    return if (isNull(i)) null else getBlob(i)
}

fun Cursor.getDoubleOrNull(i: Int): Double? {
    return if (isNull(i)) null else getDouble(i)
}

fun Cursor.getFloatOrNull(i: Int): Float? {
    return if (isNull(i)) null else getFloat(i)
}

fun Cursor.getIntOrNull(i: Int): Int? {
    return if (isNull(i)) null else getInt(i)
}

fun Cursor.getLongOrNull(i: Int): Long? {
    return if (isNull(i)) null else getLong(i)
}

fun Cursor.getShortOrNull(i: Int): Short? {
    return if (isNull(i)) null else getShort(i)
}

fun Cursor.getStringOrNull(i: Int): String? {
    return if (isNull(i)) null else getString(i)
}
