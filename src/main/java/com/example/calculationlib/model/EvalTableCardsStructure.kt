/*
 * Wraps a set of table cards with per-rank counts in ranks and derives lookups from them. The
 * derived properties below are computed once at construction, in declaration order.
 */
package com.example.calculationlib.model

import com.example.calculationlib.utils.FiltersUtils

data class EvalTableCardsStructure(
    val cards: Array<EvalCard>,
    val rankStructure: Int,
    val suitStructure: Int,
    val dominantSuit: Int,
    val ranks: ByteArray,
    val ranksSuits: ByteArray
) {

    companion object{

        val NO_PAIR_STRUCTURE = 0
        val PAIR_STRUCTURE = 1
        val TRIPS_STRUCTURE = 2
        val TWO_PAIRS_STRUCTURE = 3
        val FULL_STRUCTURE = 4
        val QUAD_STRUCTURE = 5

    }

    /**
     * ORs the long of every card together, and an empty card array yields 0.
     */
    val longValue: Long = encodeCardsToLong()

    /**
     * Only a five-card set is checked for a straight, and any other size gets 0.
     */
    val straightHigh: Int = if (cards.size == 5) FiltersUtils.checkStraight(cards) else 0

    val ranksArray: List<Int> = getRankArray()

    fun encodeCardsToLong(): Long{
        var result:Long = 0
        for(card in cards){ result = result or card.long }
        return result
    }

    private fun getRankArray():List<Int>{
        val ranksArray = mutableListOf<Int>()
        for(i in 12 downTo 0 ) if (ranks[i]>0) ranksArray.add(i)
        return ranksArray
    }

    /**
     * The first rank in ranksArray whose count equals sizeOfGroup is the highest one, because
     * ranksArray runs from 12 down. It returns 0 when no rank matches. For example, with counts of
     * 2 at ranks 9 and 3, a group size of 2 gives 9.
     */
    fun getHighestRankFromGroup(sizeOfGroup:Int):Byte{
        var highestRank:Byte = 0
        for(rank in ranksArray){ if(ranks[rank].toInt()==sizeOfGroup) { highestRank = rank.toByte(); break } }
        return highestRank
    }

    fun getRanksFromGroup(sizeOfGroup:Int): ArrayList<Byte> {
        val ranksFromGroup = ArrayList<Byte>()
        for(rank in ranksArray){ if(ranks[rank].toInt()==sizeOfGroup) ranksFromGroup.add(rank.toByte())}
        return ranksFromGroup
    }

}
