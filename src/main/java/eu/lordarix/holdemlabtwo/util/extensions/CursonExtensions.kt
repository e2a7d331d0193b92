/*
 * Walks a Cursor row by row with moveToFirst and moveToNext, passing the cursor itself to the
 * block. The list versions collect each block result.
 */
package eu.lordarix.holdemlabtwo.util.extensions

import android.database.Cursor

inline fun Cursor.forEach(block: (cursor: Cursor) -> Unit) : Cursor {
    // On an empty cursor moveToFirst returns false, so the block never runs.
    if (moveToFirst()) do block(this) while (moveToNext())
    return this
}

inline fun <T> Cursor.toList(closeAfter: Boolean = false, block: (cursor: Cursor) -> T): List<T> {
    val list: MutableList<T> = mutableListOf()

    if (moveToFirst()) do {
        list.add(block(this))
    } while (moveToNext())

    // The cursor is closed only on request, and not at all if the block throws.
    if(closeAfter) close()

    return list
}

inline fun <T> Cursor.toMutableList(closeAfter: Boolean = false, block: (cursor: Cursor) -> T): MutableList<T> {
    val list: MutableList<T> = mutableListOf()

    if (moveToFirst()) do {
        list.add(block(this))
    } while (moveToNext())

    if(closeAfter) close()

    return list
}
