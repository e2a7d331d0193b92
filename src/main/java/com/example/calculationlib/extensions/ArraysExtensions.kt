/*
 * Converts a boolean array to a BitSet whose set bits mark the true indices.
 */
package com.example.calculationlib.extensions

import java.util.BitSet

fun BooleanArray.toBitSet(): BitSet {
    val bitSet = BitSet()
    for (i in indices) {
        if (this[i]) bitSet.set(i)
    }
    return bitSet
}
