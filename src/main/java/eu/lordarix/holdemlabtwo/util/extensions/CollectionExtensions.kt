/*
 * Boolean-array helpers. copy makes a new array for each inner row, so changes to the copy do not
 * reach the source.
 */
package eu.lordarix.holdemlabtwo.util.extensions

fun Array<BooleanArray>.copy() : Array<BooleanArray> {
    val copy = Array(size) { BooleanArray(0) }

    repeat(size) { card ->
        copy[card] = get(card).copyOf()
    }

    return copy
}

fun BooleanArray.clear() {
    for(i in 0 until size) this[i] = false
}

fun BooleanArray.isAllFalse() : Boolean {
    for(bool in this) if(bool) return false
    return true
}
