/*
 * Groups the suit-selection data for offsuited, suited and pair hands: each has an active flag, an
 * int state array and an array of BitSets.
 */
package eu.lordarix.holdemlabtwo.model.ui_model

import java.util.BitSet

data class SelectSuitsState (
        val offsuitedActive: Boolean,
        val offsuitedStateArray: IntArray,
        val offsuitesBitSets: Array<BitSet>,
        val suitedActive: Boolean,
        val suitedStateArray: IntArray,
        val suitesBitSets: Array<BitSet>,
        val pairActive: Boolean,
        val pairStateArray: IntArray,
        val pairBitSets: Array<BitSet>
)
