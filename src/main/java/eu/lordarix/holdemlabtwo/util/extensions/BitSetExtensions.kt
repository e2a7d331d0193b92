/*
 * Converts hand-range BitSets to and from strings. The current format puts each byte of the bit
 * set into one char. The Old format writes one 't' or 'f' per hand.
 */
package eu.lordarix.holdemlabtwo.util.extensions

import com.example.calculationlib.extensions.toBitSet
import eu.lordarix.holdemlabtwo.statics.Constants
import java.util.BitSet

/**
 * toByteArray drops trailing zero bytes, so the string length depends on the highest set hand.
 */
fun BitSet.toRangeString(): String = toByteArray().fold("") { rangeString, byte -> rangeString + byte.toChar() }

fun BitSet.toRangeStringOld(): String = StringBuilder().apply {
    for (hand in 0 until Constants.ALL_HANDS_SIZE) { append(if (this@toRangeStringOld[hand]) 't' else 'f') }
}.toString()

fun String.bitSetFromRangeString(): BitSet = BitSet.valueOf((0 until this.length).map { this[it].toByte() }.toByteArray())

fun String.bitSetFromRangeStringOld(): BitSet = BooleanArray(this.length) { this[it] == 't' }.toBitSet()
