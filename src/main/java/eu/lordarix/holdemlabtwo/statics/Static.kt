package eu.lordarix.holdemlabtwo.statics

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.poker.Card
import eu.lordarix.holdemlabtwo.model.poker.Hand
import eu.lordarix.holdemlabtwo.model.poker.HandsGroup
import eu.lordarix.holdemlabtwo.model.poker.Range
import java.util.BitSet

class Static {

    companion object {

        const val NO_VALUE = -1

        /**
         * 52 cards, id = rank * 4 + suit, the order of EvalUtils.ALL_CARDS.
         */
        val ALL_CARDS: List<Card> = List(52) { Card(it, it / 4, it % 4) }

        /**
         * 1326 hands, every pair of card ids i < j in EvalUtils.ALL_HANDS order; id = index.
         */
        val ALL_HANDS: List<Hand> = ArrayList<Hand>().apply {
            for (i in 0..50) for (j in i + 1..51) add(Hand(size, ALL_CARDS[i], ALL_CARDS[j]))
        }

        /**
         * Suits of the higher and the lower card, indexed by the suits views.
         */
        val SUITS_GROUPS_OFFSUITED: Array<Pair<Int, Int>> =
            (0..3).flatMap { s1 -> (0..3).filter { it != s1 }.map { s1 to it } }.toTypedArray()
        val SUITS_GROUPS_SUITED: Array<Pair<Int, Int>> = Array(4) { it to it }
        val SUITS_GROUPS_PAIRED: Array<Pair<Int, Int>> =
            (0..3).flatMap { s1 -> (s1 + 1..3).map { s1 to it } }.toTypedArray()

        val SUITS_IMAGES = intArrayOf(R.drawable.ic_spade, R.drawable.ic_heart, R.drawable.ic_club, R.drawable.ic_diamond)

        /**
         * One group per cell of the 13x13 grid, id = row * 13 + column, aces first: the diagonal
         * holds pairs, cells right of it suited and cells left of it offsuited hands.
         */
        val GROUPS_NAMES: Array<String> = Array(169) {
            val high = Card.RANKS[12 - minOf(it / 13, it % 13)].uppercase()
            val low = Card.RANKS[12 - maxOf(it / 13, it % 13)].uppercase()
            high + low + when {
                it / 13 < it % 13 -> "s"
                it / 13 > it % 13 -> "o"
                else -> ""
            }
        }

        /**
         * Hand ids of each group, in the order of the group type's SUITS_GROUPS_* pairs.
         */
        val SUITS_HAND_GROUPS_MAP: Map<Int, IntArray> = (0 until 169).associateWith {
            val high = 12 - minOf(it / 13, it % 13)
            val low = 12 - maxOf(it / 13, it % 13)
            val suits = when {
                it / 13 < it % 13 -> SUITS_GROUPS_SUITED
                it / 13 > it % 13 -> SUITS_GROUPS_OFFSUITED
                else -> SUITS_GROUPS_PAIRED
            }
            suits.map { handId(high * 4 + it.first, low * 4 + it.second) }.toIntArray()
        }

        val ALL_HAND_GROUPS: Array<HandsGroup> = Array(169) { id ->
            val type = when {
                id / 13 < id % 13 -> HandsGroup.HangsGroupType.SUITED
                id / 13 > id % 13 -> HandsGroup.HangsGroupType.OFFSUITED
                else -> HandsGroup.HangsGroupType.PAIRED
            }
            val ids = SUITS_HAND_GROUPS_MAP.getValue(id)
            val bits = BitSet()
            ids.forEach { bits.set(it) }
            HandsGroup(id, GROUPS_NAMES[id], ArrayList(ids.map { ALL_HANDS[it] }), type, bits)
        }

        /**
         * Group ids from the strongest, by StaticHandsGroups.HANDS_ORDER.
         */
        val SELECTING_HAND_ORDER: IntArray = IntArray(169).apply {
            StaticHandsGroups.HANDS_ORDER.forEachIndexed { id, order -> this[order - 1] = id }
        }

        val RANGE_ALL_SELECTED = Range(BitSet().apply { set(0, Constants.ALL_HANDS_SIZE) })

        /**
         * Index in ALL_HANDS of the hand of two different card ids.
         */
        private fun handId(card1: Int, card2: Int): Int {
            val i = minOf(card1, card2)
            val j = maxOf(card1, card2)
            return i * 51 - i * (i - 1) / 2 + j - i - 1
        }
    }
}
