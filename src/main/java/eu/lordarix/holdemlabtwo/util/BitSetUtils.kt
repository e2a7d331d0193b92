/*
 * Bitwise helpers for java.util.BitSet that change none of their arguments. Each function clones
 * its first argument and applies or, xor, and or andNot with the remaining sets in order. It then
 * returns that copy.
 */
package eu.lordarix.holdemlabtwo.util

import java.util.BitSet

class BitSetUtils {

    companion object {

        fun or(bs1: BitSet, bs2: BitSet): BitSet {
            // Working on a clone leaves bs1 as it was, so RangeUtils can pass a range's hands here
            // and still keep that range unchanged.
            val bs = bs1.clone() as BitSet
            bs.or(bs2)
            return bs
        }

        fun or(bs1: BitSet, bs2: BitSet, bs3: BitSet): BitSet {
            val bs = bs1.clone() as BitSet
            bs.or(bs2)
            bs.or(bs3)
            return bs
        }

        fun xor(bs1: BitSet, bs2: BitSet): BitSet {
            val bs = bs1.clone() as BitSet
            bs.xor(bs2)
            return bs
        }

        fun and(bs1: BitSet, bs2: BitSet): BitSet {
            val bs = bs1.clone() as BitSet
            bs.and(bs2)
            return bs
        }

        fun and(bs1: BitSet, bs2: BitSet, bs3: BitSet): BitSet {
            val bs = bs1.clone() as BitSet
            bs.and(bs2)
            bs.and(bs3)
            return bs
        }

        fun andNot(bs1: BitSet, bs2: BitSet): BitSet {
            val bs = bs1.clone() as BitSet
            bs.andNot(bs2)
            return bs
        }
    }
}
